// Stand-in for EmojIconActions of the SuperNova emoji library (hani.momanii.supernova_emoji_library),
// which is not served here: the emoji button hides the soft keyboard (where the library would open its
// emoji panel, which is not rebuilt) or brings it back, swapping its icon each time.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Context context;
    private final EmojiconEditText emojiconEditText;
    private final ImageView emojiButton;
    private KeyboardListener keyboardListener;
    private int keyboardIcon;
    private int smileyIcon;
    private boolean emojiShown;

    public EmojIconActions(Context context, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton) {
        this.context = context;
        this.emojiconEditText = emojiconEditText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                emojiShown = !emojiShown;
                if (emojiShown) {
                    imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
                } else {
                    emojiconEditText.requestFocus();
                    imm.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                showIcon();
                if (keyboardListener != null) {
                    if (emojiShown) {
                        keyboardListener.onKeyboardClose();
                    } else {
                        keyboardListener.onKeyboardOpen();
                    }
                }
            }
        });
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
        showIcon();
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    // With the keyboard hidden the button offers the keyboard back; otherwise it offers the smiley.
    private void showIcon() {
        int icon = emojiShown ? keyboardIcon : smileyIcon;
        if (icon != 0) {
            emojiButton.setImageResource(icon);
        }
    }
}
