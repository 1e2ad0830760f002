/*
 * Fills the form from the intent extras the editor sent, mapping the format and size values to
 * radio buttons and the quality to a bar offset by MIN_QUALITY. Done compares the form with those
 * extras, writes the four values to the default preferences and returns them with the change flag
 * as RESULT_OK. Back finishes without setting a result, so nothing is stored.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.camera5.R;

/**
 * The editor's save settings: the folder under Pictures, the file format, the output size and the
 * quality. Done stores them in the default preferences, where the editor reads them at start, and
 * returns them with "isChange" when any differs from what the editor sent.
 */
public class EditorSettingActivity extends AppCompatActivity {
    /**
     * The bar runs from 0 to 100 - MIN_QUALITY and every shown or saved quality is MIN_QUALITY
     * plus progress, so progress 35 means quality 85.
     */
    private static final int MIN_QUALITY = 50;

    private EditText pathInput;
    private RadioGroup formatGroup;
    private RadioGroup sizeGroup;
    private SeekBar qualityBar;
    private TextView qualityValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_settings);
        pathInput = findViewById(R.id.settings_save_path);
        formatGroup = findViewById(R.id.settings_format);
        sizeGroup = findViewById(R.id.settings_size);
        qualityBar = findViewById(R.id.settings_quality);
        qualityValue = findViewById(R.id.settings_quality_value);

        Intent intent = getIntent();
        pathInput.setText(intent.getStringExtra("save_path"));
        formatGroup.check(formatButton(intent.getStringExtra("save_image_format")));
        // A missing size extra counts as 1920; sizeButton maps any other number to the closest
        // bucket by bounds, so 1500 selects the 1920 button.
        sizeGroup.check(sizeButton(intent.getIntExtra("save_image_size", 1920)));
        qualityBar.setMax(100 - MIN_QUALITY);
        qualityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                qualityValue.setText(String.valueOf(MIN_QUALITY + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // SeekBar clamps progress to 0..max, so a quality extra of 40 shows as 50 and one above
        // 100 shows as 100.
        qualityBar.setProgress(intent.getIntExtra("save_image_quality", 100) - MIN_QUALITY);
        // Set directly because setProgress does not call the listener when the progress stays the
        // same, as for quality 50 (progress 0).
        qualityValue.setText(String.valueOf(MIN_QUALITY + qualityBar.getProgress()));

        findViewById(R.id.settings_back).setOnClickListener(v -> finish());
        findViewById(R.id.settings_done).setOnClickListener(v -> done());
    }

    private void done() {
        Intent sent = getIntent();
        String path = pathInput.getText().toString().trim();
        String format = formatName(formatGroup.getCheckedRadioButtonId());
        int size = sizeValue(sizeGroup.getCheckedRadioButtonId());
        int quality = MIN_QUALITY + qualityBar.getProgress();
        // String.valueOf turns a missing extra into "null", so an empty path field against a
        // missing path counts as changed; the format check ignores case, so "JPEG" sent and "jpeg"
        // chosen count as unchanged, but "jpg" sent becomes the jpeg button and counts as changed.
        boolean changed = !path.equals(String.valueOf(sent.getStringExtra("save_path")))
                || !format.equalsIgnoreCase(String.valueOf(sent.getStringExtra("save_image_format")))
                || size != sent.getIntExtra("save_image_size", 1920)
                || quality != sent.getIntExtra("save_image_quality", 100);

        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the result intent carries the same values.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("save_path", path);
        editor.putString("save_image_format", format);
        editor.putInt("save_image_size", size);
        editor.putInt("save_image_quality", quality);
        editor.apply();

        Intent result = new Intent();
        result.putExtra("isChange", changed);
        result.putExtra("save_path", path);
        result.putExtra("save_image_format", format);
        result.putExtra("save_image_size", size);
        result.putExtra("save_image_quality", quality);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Any format other than png or webp, null included, selects the jpeg button.
     */
    private static int formatButton(String format) {
        if ("png".equalsIgnoreCase(format)) {
            return R.id.settings_format_png;
        }
        if ("webp".equalsIgnoreCase(format)) {
            return R.id.settings_format_webp;
        }
        return R.id.settings_format_jpeg;
    }

    /**
     * Any unchecked or unknown button id yields "jpeg", matching formatButton's fallback.
     */
    private static String formatName(int buttonId) {
        if (buttonId == R.id.settings_format_png) {
            return "png";
        }
        if (buttonId == R.id.settings_format_webp) {
            return "webp";
        }
        return "jpeg";
    }

    /**
     * At or below 1080 picks 1080, at or above 2560 picks 2560, and everything between picks 1920.
     */
    private static int sizeButton(int size) {
        if (size <= 1080) {
            return R.id.settings_size_1080;
        }
        if (size >= 2560) {
            return R.id.settings_size_2560;
        }
        return R.id.settings_size_1920;
    }

    /**
     * An unchecked group (id -1) or unknown id yields 1920, the same default as the missing extra.
     */
    private static int sizeValue(int buttonId) {
        if (buttonId == R.id.settings_size_1080) {
            return 1080;
        }
        if (buttonId == R.id.settings_size_2560) {
            return 2560;
        }
        return 1920;
    }
}
