// Stand-in for EmojiconTextView of the SuperNova emoji library (hani.momanii.supernova_emoji_library),
// which is not served here: a plain TextView, emoji show as ordinary Unicode text.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
