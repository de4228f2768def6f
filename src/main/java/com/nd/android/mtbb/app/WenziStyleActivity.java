/*
 * Full-screen editor for text color, size and typeface. It reads its starting values from the
 * launching intent and returns the chosen values as extras on that same intent. onCreate loads the
 * layout, setupUi wires the listeners, and init then seeds the color picker, seek bar and radio
 * group. The listeners copy the checked radio button into textType and the seek bar progress into
 * textSize. Size is shifted by 20 between intent and seek bar: init subtracts 20 and clamps at 0,
 * and save adds 20 back.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.view.ColorPickerView;

public class WenziStyleActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Typeface codes carried by the textType extra; init and onCheckedChanged map them to and from
     * the three radio buttons.
     */
    public static final int TYPEFACE_NORMAL = 1;
    public static final int TYPEFACE_BOLD = 2;
    public static final int TYPEFACE_ITALIC = 3;

    private ColorPickerView colorView = null;
    private RadioGroup radioGroupStyle = null;
    private RadioButton radioButtonNormal = null;
    private RadioButton radioButtonBlack = null;
    private RadioButton radioButtonItalic = null;
    private SeekBar textSizeSeekBar = null;
    /**
     * Holds seek bar progress, which is the text size minus 20. onProgressChanged sets it,
     * including when init calls setProgress.
     */
    private int textSize = 0;
    private int textType = TYPEFACE_NORMAL;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, so both window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_wenzi_style);
        setupUi();
        init();
    }

    private void setupUi() {
        colorView = (ColorPickerView) findViewById(R.id.colorView);
        radioGroupStyle = (RadioGroup) findViewById(R.id.radioGroupStyle);
        radioButtonNormal = (RadioButton) findViewById(R.id.radioButtonNormal);
        radioButtonBlack = (RadioButton) findViewById(R.id.radioButtonBlackbody);
        radioButtonItalic = (RadioButton) findViewById(R.id.radioButtonItalic);
        textSizeSeekBar = (SeekBar) findViewById(R.id.seekLum);
        
        // Listeners are registered before init runs, so init's setChecked and setProgress calls
        // fire them and textType and textSize pick up the incoming values.
        radioGroupStyle.setOnCheckedChangeListener(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
    }

    private void init() {
        Intent it = getIntent();
        if (it != null) {
            int textColor = it.getIntExtra("textColor", Color.BLACK);
            colorView.setDefaultColor(textColor);
            colorView.invalidate();

            // Example: an incoming size of 35 sets progress 15, and an unchanged save returns 15 +
            // 20 = 35. A size below 20, or a missing extra, clamps to progress 0, so save then
            // returns 20.
            int textSize = it.getIntExtra("textSize", 0);
            textSize -= 20;
            textSizeSeekBar.setProgress(textSize < 0 ? 0 : textSize);

            int textType = it.getIntExtra("textType", TYPEFACE_NORMAL);
            // An unknown type code checks no button and leaves textType unchanged.
            switch (textType) {
            case TYPEFACE_NORMAL:
                radioButtonNormal.setChecked(true);
                break;
            case TYPEFACE_BOLD:
                radioButtonBlack.setChecked(true);
                break;
            case TYPEFACE_ITALIC:
                radioButtonItalic.setChecked(true);
                break;
            }
        }
    }

    /**
     * Click handler for the cancel and save buttons; any other view id does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            cancel();
        } else if (v.getId() == R.id.btnSave) {
            save();
        }
    }

    private void cancel() {
        // Cancel reports RESULT_OK with no data intent; only save attaches the edited values.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    private void save() {
        // Reuses the launching intent, so any extras the caller sent come back with it alongside
        // the three overwritten ones.
        Intent it = getIntent();
        it.putExtra("textColor", colorView.getSelectColor());
        it.putExtra("textSize", textSize + 20);
        it.putExtra("textType", textType);
        setResult(RESULT_OK, it);
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.radioButtonNormal:
            textType = TYPEFACE_NORMAL;
            break;
        case R.id.radioButtonBlackbody:
            textType = TYPEFACE_BOLD;
            break;
        case R.id.radioButtonItalic:
            textType = TYPEFACE_ITALIC;
            break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.textSize = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs cancel and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
