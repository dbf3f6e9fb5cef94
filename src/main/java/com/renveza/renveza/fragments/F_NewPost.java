/*
 * Builds a screen for writing a post and sends it to the server's "posts" endpoint. onCreateView
 * wires the view once. It preselects the place at Settings.pos_place and the first entry of
 * Settings.postTypes, and each bottom-sheet pick overwrites the place_id or type_id field. The
 * camera and gallery buttons get a file path back through MainActivity. getStringImage shrinks
 * that image with scaleDown and stores it in photo as Base64 JPEG text. sendPost reads the text
 * box and posts the four fields. On a success message it leaves this screen and reloads the place
 * list in F_Place.
 */
package com.renveza.renveza.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.KeyBoardClose;
import com.renveza.renveza.utils.MyDialogBottom;
import com.renveza.renveza.utils.PostClass;
import com.renveza.renveza.utils.Settings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields set by the pickers and the photo callbacks persist across view reuse, so they are read
 * only when sendPost runs.
 */
public class F_NewPost extends Fragment {

    /**
     * Cached root view; once set, onCreateView returns it as is, so returning from the back stack
     * keeps the typed text, chosen place, type and photo.
     */
    View visible_view;
    EditText  edit_post;
    /**
     * photo stays null until a camera or gallery pick decodes an image; entry is filled from the
     * text box only inside sendPost.
     */
    String photo,entry,place_id,type_id;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // Reusing the cached view skips every setup step below, including the default place and
        // type, so earlier choices are not reset.
        if(visible_view != null) {
            rootView = visible_view;
        } else {

            rootView = inflater.inflate(R.layout.f_newpost, container, false);
            // The regular font is applied to every child under fontroot first; the title bar then
            // gets the bold font on its own.
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) rootView.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, tf);





            LinearLayout btn_left = (LinearLayout) rootView.findViewById(R.id.btn_left);
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.main.onBackPressed();
                }
            });

            LinearLayout btn_right = (LinearLayout) rootView.findViewById(R.id.btn_right);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is closed before sending so it does not stay over the screen
                    // while the progress indicator runs and the screen is popped.
                    KeyBoardClose.close();
                    sendPost();
                }
            });

            TextView text_back = (TextView) rootView.findViewById(R.id.text_back);
            text_back.setText(getString(R.string.title_back));


            TextView text_bar = (TextView) rootView.findViewById(R.id.text_bar);
            Typeface tf_bar = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Bold.ttf");
            text_bar.setTypeface(tf_bar);
            text_bar.setVisibility(View.VISIBLE);
            text_bar.setText(getString(R.string.title_newpost));
            final TextView text_uni = (TextView) rootView.findViewById(R.id.text_uni);

            // The default place is whatever index Settings.pos_place points to, and its id is
            // stored at once, so a post sent without opening the picker still carries a place.
            text_uni.setText(Settings.places.get(Settings.pos_place).getName());
            place_id = String.valueOf(Settings.places.get(Settings.pos_place).getId());

            text_uni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The list starts at index 1, so entry 0 of Settings.places is never offered
                    // here; each list position is therefore one behind its index in
                    // Settings.places.
                    final List<String> list = new ArrayList<>();
                    for (int i = 1; i < Settings.places.size(); i++) {
                        list.add(Settings.places.get(i).getName());
                    }

                    MyDialogBottom dialog = new MyDialogBottom(Settings.activity, R.style.MyDialogBottom,list, "Kapat", new MyDialogBottom.OnActionButtonListener() {
                        @Override
                        public void onClickList(int position) {
                            text_uni.setText(list.get(position));
                            // The +1 undoes the skipped first entry: picking list position 0 reads
                            // Settings.places.get(1), position 2 reads get(3).
                            place_id = String.valueOf(Settings.places.get(position+1).getId());

                        }
                    });
                    dialog.show();
                }
            });

            final TextView text_yazi_tipi = (TextView) rootView.findViewById(R.id.text_yazi_tipi);
            // The first post type is preselected so type_id is never empty when sending without
            // using the picker.
            text_yazi_tipi.setText(Settings.postTypes.get(0).getType());
            type_id = String.valueOf(Settings.postTypes.get(0).getId());

            text_yazi_tipi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final List<String> list = new ArrayList<>();
                    // Unlike the place list, this list keeps every entry, so a picked position
                    // maps straight to the same index in Settings.postTypes.
                    for(int i = 0; i<Settings.postTypes.size(); i++){
                        list.add(Settings.postTypes.get(i).getType());
                    }

                    MyDialogBottom dialog = new MyDialogBottom(Settings.activity, R.style.MyDialogBottom,list, "Kapat", new MyDialogBottom.OnActionButtonListener() {
                        @Override
                        public void onClickList(int position) {
                            text_yazi_tipi.setText(list.get(position));
                            type_id = String.valueOf(Settings.postTypes.get(position).getId());
                        }
                    });
                    dialog.show();
                }
            });

            edit_post = (EditText) rootView.findViewById(R.id.edit_post);
            // Caps the post text at 255 characters; longer pasted text is cut by the filter before
            // it reaches entry.
            edit_post.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(255) });


            ImageView btn_take = (ImageView) rootView.findViewById(R.id.btn_take);
            btn_take.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePhoto();
                }
            });

            ImageView btn_take_galery = (ImageView) rootView.findViewById(R.id.btn_take_galery);
            btn_take_galery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePhotoFromGlary();
                }
            });




            // Cached only after all listeners are attached, so a reused view is always fully
            // wired.
            visible_view = rootView;
        }

        return rootView;
    }

    public void sendPost(){
        // The text is read at tap time, so an empty box sends an empty entry; nothing here blocks
        // that.
        entry = edit_post.getText().toString();

        MainActivity.main.showProgress();

        // Each value is passed through PostClass.encodeString before being joined into a
        // form-style body that starts with '&'. The place and type ids are numbers converted to
        // strings, and photo is the Base64 text or whatever is left from an earlier pick.
        String postdata = "&place_id="+PostClass.encodeString(place_id)+"&entry="+PostClass.encodeString(entry)+"&type_id="+PostClass.encodeString(type_id)+"&photo="+PostClass.encodeString(photo);
        PostClass.PostData("posts",postdata, new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                // The progress indicator is closed first, so it goes away on every outcome,
                // including a failed request or a parse error.
                MainActivity.main.closeProgress();
                if(success){
                    try {
                        JSONObject obj = new JSONObject(response);

                        // Only two shapes are acted on: payload.success.message, or a top-level
                        // error.message. Any other response, or an exception while parsing, does
                        // nothing beyond closing the progress indicator.
                        if(obj.has("payload")){
                            final JSONObject payload = obj.getJSONObject("payload");
                            if(payload.has("success")){
                                JSONObject obj_success = payload.getJSONObject("success");

                                if(obj_success.has("message")){
                                    final String message = obj_success.getString("message");
                                    Settings.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Going back first removes this screen, then F_Place.f
                                            // (the place screen that opened it) reloads from page
                                            // one so the new post appears, and the server's
                                            // message is shown.
                                            MainActivity.main.onBackPressed();
                                            F_Place.f.refreshPlaces();
                                            Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }
                        }else if(obj.has("error")){
                            JSONObject error = obj.getJSONObject("error");
                            if(error.has("message")){
                                final String message = error.getString("message");
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();

                                        // When the error text contains this phrase, F_Produc is
                                        // opened in container_extra on the back stack, in addition
                                        // to the toast.
                                        if(message.contains("yeterli krediniz yok")){
                                            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Produc()).addToBackStack("").commit();
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    private void takePhoto() {

        MainActivity.main.take(new MainActivity.TakeListener() {
            @Override
            public void photoPath(String path) {
                // Both pickers end here with a file path, and the decoded bitmap replaces any
                // earlier photo, so only the last chosen image is sent.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photo = getStringImage(bitmap);
                Toast.makeText(Settings.activity,"Resim seçildi.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void takePhotoFromGlary() {

        MainActivity.main.takeFromGlarey(new MainActivity.TakeListener() {
            @Override
            public void photoPath(String path) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photo = getStringImage(bitmap);
                Toast.makeText(Settings.activity,"Resim seçildi.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scales so the longer side becomes 1024 px, then writes JPEG at quality 100 and
     * Base64-encodes it with DEFAULT flags, which wrap the output in lines.
     */
    public String getStringImage(Bitmap bmp){
        bmp = scaleDown(bmp,1024.0f,true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Scales by one ratio so the longer side equals maxImageSize and the aspect ratio holds. For
     * 4000x3000 with 1024, ratio = min(0.256, 0.341) = 0.256, giving 1024x768. A 500x400 image
     * gets ratio 2.048 and is enlarged to 1024x819.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }
}
