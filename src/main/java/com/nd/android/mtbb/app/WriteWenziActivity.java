/*
 * Full-screen text entry screen that preloads the "content" extra into an edit box and, on save,
 * returns the edited text as a "content" extra on the launching intent. Cancel and the back key
 * finish with RESULT_OK but no data.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.nd.android.mtbb.R;

public class WriteWenziActivity extends BaseActivity {

    private EditText edtContent = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_wenzi_write);
        setupUi();
    }
    
    private void setupUi() {
        edtContent = (EditText) findViewById(R.id.edtContent);
        Intent it = getIntent();
        if (it != null) {
            String content = it.getStringExtra("content");
            // Null or empty content leaves the box blank; otherwise the cursor is placed after the
            // last character.
            if (!TextUtils.isEmpty(content)) {
                edtContent.setText(content);
                edtContent.setSelection(content.length());
            }
        }
    }
    
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            cancel();
        } else if (v.getId() == R.id.btnSave) {
            save();
        }
    }
  
    /**
     * Reports RESULT_OK without a data intent, unlike save.
     */
    private void cancel() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }
    
    private void save() {
        Intent it = getIntent();
        // An empty box still returns an empty string under "content", not a missing extra.
        it.putExtra("content", edtContent.getText().toString());
        setResult(RESULT_OK, it);
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels and then still passes the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
