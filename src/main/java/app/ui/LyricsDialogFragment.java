/*
 * Shows the mantra lyrics and their meaning in one of two languages in a dialog sized to most of
 * the screen width. onCreateView fills the texts from the "lyricsType" argument, onStart sizes the
 * window once it exists, and the cancel icon dismisses it.
 */
package app.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talnelor.mahamrityunjaya.R;

public class LyricsDialogFragment extends DialogFragment implements View.OnClickListener{

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lyrics_dialog,container);
        // The argument must be set before showing: "Hindi", in any letter case, selects the Hindi
        // texts and every other value the English ones, while the title uses it as given, e.g.
        // "Hindi Lyrics".
        String lyricsType = getArguments().getString("lyricsType");
        view.findViewById(R.id.ivCancel).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tvTitle)).setText(lyricsType +" Lyrics");
        ((TextView)view.findViewById(R.id.tvLyrics)).setText(getString((lyricsType.equalsIgnoreCase("Hindi")?R.string.hindi_mantra:R.string.english_mantra)));
        ((TextView)view.findViewById(R.id.tvMeaningTitle)).setText(getString((lyricsType.equalsIgnoreCase("Hindi")?R.string.hindi_meaning:R.string.english_meaning)));
        ((TextView)view.findViewById(R.id.tvMeaning)).setText(getString((lyricsType.equalsIgnoreCase("Hindi")?R.string.hindi_meaning_text:R.string.english_meaning_text)));
        return  view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Set the width of the dialog to 90% of the screen width
        window.setLayout((int) (size.x * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        // On a 1080-pixel-wide display the dialog becomes 972 pixels wide, its height following
        // its content, and it is centered.
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.ivCancel:
                dismiss();
            default:
                break;
        }
    }
}
