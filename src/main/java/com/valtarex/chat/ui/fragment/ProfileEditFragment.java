/*
 * Fills an edit form from the cached profile and lets the user pick a new face image from the
 * gallery. Saving is a chain of steps. If an image was picked, it is uploaded first; setProfile
 * then sends the form with the resulting image URL. keepProfile copies the server's saved values
 * into getMe() and persists them, and finally a pending profile action is cleared and the main
 * screen shown. A failure at either request shows a server error and stops the chain, leaving the
 * form as typed.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Edits one's own profile: nickname, sex, birth year, motto, job and the face image (uploaded
 * first). Saving stores the server's answer in getMe(), ends a pending profile action and shows the
 * main screen.
 */
public class ProfileEditFragment extends Fragment {

    /**
     * Request code for the gallery pick; onActivityResult acts only on this code.
     */
    private static final int REQ_PICK_IMAGE = 100;

    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    // MainActivity.m_profile_action (the intent extra "movefreg").
    private int m_ProfileAction;
    private CircleImageView m_imgFace;
    private EditText m_edtNickName, m_edtAge, m_edtMotto, m_edtJob;
    private RadioButton m_rbFemale;
    // The picked face image, uploaded on save; null keeps the current one.
    private String m_strImagePath = null;

    public static ProfileEditFragment newInstance(int p_ProfileAction) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.m_ProfileAction = p_ProfileAction;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        UserInfo w_me = m_app.getMe();

        m_imgFace = (CircleImageView) w_view.findViewById(R.id.edit_img_face);
        m_edtNickName = (EditText) w_view.findViewById(R.id.edit_edt_nickname);
        m_edtAge = (EditText) w_view.findViewById(R.id.edit_edt_age);
        m_edtMotto = (EditText) w_view.findViewById(R.id.edit_edt_motto);
        m_edtJob = (EditText) w_view.findViewById(R.id.edit_edt_job);
        m_rbFemale = (RadioButton) w_view.findViewById(R.id.edit_rb_female);

        // A null or blank URL falls back to the same sex-based placeholder the profile card uses.
        if (w_me.ImageUrl != null && !w_me.ImageUrl.trim().isEmpty())
            Picasso.with(getActivity()).load(w_me.ImageUrl).noFade().into(m_imgFace);
        else
            m_imgFace.setImageResource(w_me.Sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
        m_edtNickName.setText(w_me.NickName);
        // Age 0 is shown as an empty field rather than "0", so an unset birth year stays blank.
        m_edtAge.setText(w_me.Age > 0 ? String.valueOf(w_me.Age) : "");
        m_edtMotto.setText(w_me.Motto);
        m_edtJob.setText(w_me.Job);
        ((RadioButton) w_view.findViewById(w_me.Sex == 1 ? R.id.edit_rb_female : R.id.edit_rb_male)).setChecked(true);

        m_imgFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with the image content type asks a gallery app for one picture; the
                // answer returns to onActivityResult under REQ_PICK_IMAGE.
                Intent w_intent = new Intent(Intent.ACTION_PICK);
                w_intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(w_intent, REQ_PICK_IMAGE);
            }
        });

        w_view.findViewById(R.id.edit_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picked image, the current URL is sent back unchanged and the upload is
                // skipped.
                if (m_strImagePath == null) {
                    saveProfile(m_app.getMe().ImageUrl);
                    return;
                }
                // The file is uploaded with type 1 as given; setProfile is sent only after the
                // upload succeeds, using the returned FileUrl as the image.
                m_app.getWeb().uploadFile(getActivity(), m_app.getMe().UserId, m_strImagePath, 1, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        saveProfile(((Net.UploadFileResult) p_result).FileUrl);
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        Util.showServerError(m_mainActivity, p_strErrorMsg);
                    }
                });
            }
        });
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves m_strImagePath as it was.
        if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // When Util.getPath yields null, m_strImagePath becomes null, so a path picked earlier
            // is dropped and saving keeps the current image.
            m_strImagePath = Util.getPath(getActivity(), data.getData());
            if (m_strImagePath == null)
                Toast.makeText(getActivity(), getString(R.string.message_no_file), Toast.LENGTH_LONG).show();
            else
                m_imgFace.setImageBitmap(BitmapFactory.decodeFile(m_strImagePath));
        }
    }


    private void saveProfile(String p_strImage) {
        // Sex is sent as 1 when female is checked and 0 otherwise; nickname, motto and job are
        // sent as typed, without trimming.
        m_app.getWeb().setProfile(getActivity(), m_app.getMe().UserId, m_edtNickName.getText().toString(), m_rbFemale.isChecked() ? 1 : 0,
                birthYear(m_edtAge), m_edtMotto.getText().toString(), m_edtJob.getText().toString(), p_strImage, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The server's userInfo is stored rather than the typed values, so any change the
                // server makes on save shows up in getMe().
                keepProfile(getActivity(), ((Net.GetUserInfo) p_result).userInfo);
                Toast.makeText(getActivity(), getString(R.string.profile_edit_chage_ok), Toast.LENGTH_LONG).show();
                // A nonzero action means the screen was opened for a pending profile step;
                // m_profile_action is cleared before quickMenuCheck so the activity sees that step
                // as done.
                if (m_ProfileAction != 0) {
                    m_mainActivity.m_profile_action = 0;
                    m_mainActivity.quickMenuCheck();
                }
                // Leaves the edit screen on every successful save, whether or not an action was
                // pending.
                m_mainActivity.FragMain(false);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    /** The birth year typed in p_edt; 0 (which the server refuses) when it is not a number. */
    static int birthYear(EditText p_edt) {
        try {
            // Input is trimmed before parsing, so " 1990 " gives 1990, while "" or "19a0" throws
            // and gives 0.
            return Integer.parseInt(p_edt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps the profile the server saved in getMe() and in the saved profile. */
    static void keepProfile(Context p_context, UserInfo p_saved) {
        // Only the six fields below are copied; other fields of getMe(), such as UserId, Coin and
        // Heart, keep their cached values when save writes the object.
        UserInfo w_me = ((ApplicationSetting) p_context.getApplicationContext()).getMe();
        w_me.NickName = p_saved.NickName;
        w_me.Sex = p_saved.Sex;
        w_me.Age = p_saved.Age;
        w_me.Motto = p_saved.Motto;
        w_me.Job = p_saved.Job;
        w_me.ImageUrl = p_saved.ImageUrl;
        w_me.save(p_context);
    }
}
