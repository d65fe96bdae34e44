// Stand-in for EmojiconEditText of the SuperNova emoji library (hani.momanii.supernova_emoji_library),
// which is not served here: a plain EditText, emoji are typed as ordinary Unicode text.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
