/*
 * Gets an image path from a gallery pick into m_strImagePath, which the send button requires.
 * Sending is two chained server calls: the file upload, then writePhoto with the URL the upload
 * returned, so a post never goes out before its image is stored. Either failure shows the server
 * error and leaves the screen open with its inputs kept, so the user can send again.
 */
package com.valtarex.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.util.Util;

/**
 * Writes a photo post: a picked image, a category, a title and a text. The image is uploaded
 * first, then the post is sent; it ends with RESULT_OK. PhotoFragment starts it for result (104)
 * and ProfileFragment through MainActivity (1001), both with no extras.
 */
public class PhotoWritingActivity extends FragmentActivity {

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static final int REQ_PICK_IMAGE = 100;

    private ApplicationSetting m_app;
    private ImageView m_imgPhoto;
    private Spinner m_spnCategory;
    private EditText m_edtTitle, m_edtContent;
    /**
     * Holds null until a pick resolves to a file path; send refuses to run while it is null.
     */
    private String m_strImagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_writing);
        m_app = (ApplicationSetting) getApplicationContext();
        m_imgPhoto = (ImageView) findViewById(R.id.write_img_photo);
        m_edtTitle = (EditText) findViewById(R.id.write_edt_title);
        m_edtContent = (EditText) findViewById(R.id.write_edt_content);
        m_spnCategory = (Spinner) findViewById(R.id.write_spn_category);
        // The categories come from the same array PhotoDetailViewActivity indexes by a post's
        // category number, so the spinner position sent with the post is that index.
        ArrayAdapter<String> w_adapter = new ArrayAdapter<String>(this, R.layout.spinner_main_item, getResources().getStringArray(R.array.photo_categories));
        w_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spnCategory.setAdapter(w_adapter);

        findViewById(R.id.write_btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked item comes back to onActivityResult under REQ_PICK_IMAGE.
                Intent w_intent = new Intent(Intent.ACTION_PICK);
                w_intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(w_intent, REQ_PICK_IMAGE);
            }
        });

        findViewById(R.id.write_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_strImagePath == null) {
                    Toast.makeText(PhotoWritingActivity.this, getString(R.string.photo_write_no_image), Toast.LENGTH_LONG).show();
                    return;
                }
                // The post is sent only from this success callback, because it must carry the
                // uploaded file's URL.
                m_app.getWeb().uploadFile(PhotoWritingActivity.this, m_app.getMe().UserId, m_strImagePath, 3, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        writePhoto(((Net.UploadFileResult) p_result).FileUrl);
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        Util.showServerError(PhotoWritingActivity.this, p_strErrorMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves any earlier path and preview as they were.
        if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // When no path can be resolved, the earlier path is overwritten with null, so a
            // previous pick is dropped and send is blocked until a new pick succeeds.
            m_strImagePath = Util.getPath(this, data.getData());
            if (m_strImagePath == null)
                Toast.makeText(this, getString(R.string.message_no_file), Toast.LENGTH_LONG).show();
            else
                m_imgPhoto.setImageBitmap(BitmapFactory.decodeFile(m_strImagePath));
        }
    }


    private void writePhoto(String p_strImageUrl) {
        // Title and text go as typed; no check is made here for empty input.
        m_app.getWeb().writePhoto(this, m_app.getMe().UserId, m_spnCategory.getSelectedItemPosition(), m_edtTitle.getText().toString(),
                m_edtContent.getText().toString(), p_strImageUrl, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The caller sees RESULT_OK only once the post itself has succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(PhotoWritingActivity.this, p_strErrorMsg);
            }
        });
    }
}
