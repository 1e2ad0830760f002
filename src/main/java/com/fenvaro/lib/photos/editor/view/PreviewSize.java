package com.fenvaro.lib.photos.editor.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;

/**
 * The size page: the longest side the edit is saved at, one of the sizes its buttons carry as
 * tags. The choice is kept in the "save_image_size" setting the editor reads its output size from
 * (1920 when unset); a stored size between two buttons checks the smaller one.
 */
public class PreviewSize extends Fragment {
    static final String KEY_SIZE = "save_image_size";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_data_preview_size, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        final RadioGroup group = view.findViewById(R.id.editor_data_preview_size_group);
        int saved = preferences.getInt(KEY_SIZE, 1920);
        int checked = group.getChildAt(0).getId();
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i);
            if (sizeOf(button) <= saved) {
                checked = button.getId();
            }
        }
        group.check(checked);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                preferences.edit().putInt(KEY_SIZE, sizeOf(radioGroup.findViewById(checkedId))).apply();
            }
        });
    }

    private static int sizeOf(View button) {
        return Integer.parseInt(String.valueOf(button.getTag()));
    }
}
