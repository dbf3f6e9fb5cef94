/*
 * Shows the comment thread of one post, chosen by the public id, and lets the user add to it. The
 * view is built once and cached, so coming back to the fragment reuses it without reloading.
 * getComment rebuilds the shared comments list, starting with a type-0 entry, then fills it from
 * the GET answer and hands it to A_F_Comment, which also receives the post's time, entry, photo
 * and place. sendMessage posts a new comment, and once the server answers with payload.success it
 * calls getComment to reload the whole list.
 */
package com.renveza.renveza.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renveza.renveza.R;
import com.renveza.renveza.adapters.A_F_Comment;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelComment;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.PostClass;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F_Comment extends Fragment {

    View visible_view;
    RecyclerView r_list;

    /**
     * Goes into both request paths, so id 42 gives "posts/42/comments". It must be set before the
     * view is first created, because getComment runs inside onCreateView.
     */
    public int id;

    /**
     * time, entry, photo and place are copied into the adapter once, in setupAdapter, so later
     * changes here do not reach an adapter that already exists.
     */
    public String photo, entry,time,place,comment_count;

    /**
     * The same list object stays shared with the adapter. getComment clears and refills it rather
     * than replacing it, so notifyDataSetChanged is enough to show new rows.
     */
    List<ModelComment> comments;
    A_F_Comment a_f_comment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // A cached view is returned as is, with no new listeners and no reload of the comments.
        if (visible_view != null) {
            rootView = visible_view;
        } else {
            rootView = inflater.inflate(R.layout.f_comment, container, false);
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

            TextView text_back = (TextView) rootView.findViewById(R.id.text_back);
            text_back.setText(getString(R.string.title_back));

            TextView text_bar = (TextView) rootView.findViewById(R.id.text_bar);
            Typeface tf_bar = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Bold.ttf");
            text_bar.setTypeface(tf_bar);
            text_bar.setVisibility(View.VISIBLE);
            text_bar.setText(getString(R.string.title_comment));

            r_list = (RecyclerView) rootView.findViewById(R.id.r_list);
            r_list.setHasFixedSize(true);
            r_list.setLayoutManager(new LinearLayoutManager(getActivity()));

            // This runs before the focus listener is attached, so comments is already non-null
            // when that listener reads its size.
            getComment();

            final EditText edit_message = (EditText) rootView.findViewById(R.id.edit_detay_mesaj);
            // Caps the typed comment at 300 characters.
            edit_message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
            edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // getComment always puts the type-0 entry in the list before anything
                        // else, so the size is at least 1 and the index is never below 0.
                        r_list.scrollToPosition(comments.size() - 1);
                    }
                }
            });

            TextView text_btn_gonder = (TextView) rootView.findViewById(R.id.text_btn_gonder);
            text_btn_gonder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read before the field is cleared, and the field is cleared at
                    // once rather than after the server answers.
                    sendMessage(edit_message.getText().toString());
                    edit_message.setText("");
                }
            });
            visible_view = rootView;
        }

        return rootView;
    }

    public void sendMessage(String message) {
        // The body is "&entry=" followed by the encoded text, sent to the same per-post path that
        // getComment reads.
        String postdata = "&entry=" + PostClass.encodeString(message);
        PostClass.PostData("posts/" + id + "/comments", postdata, new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A reload happens only when payload.success is present. An error object,
                        // a failed request or a parse exception leaves the list as it was.
                        if (obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");
                            if (payload.has("success")) {
                                JSONObject success_obj = payload.getJSONObject("success");
                                // getComment notifies the adapter, so the reload is posted to the
                                // UI thread.
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getComment();
                                    }
                                });
                            }
                        } else if (obj.has("error")) {
                            JSONObject error_obj = obj.getJSONObject("error");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void getComment() {
        if (comments == null) {
            comments = new ArrayList<>();
        } else {
            comments.clear();
        }

        // The type-0 entry is always row 0, and the server's comments follow it from index 1.
        ModelComment comment = new ModelComment();
        comment.setType(0);
        comments.add(comment);
        // The adapter is told at once, so it shows no cleared rows while the request runs.
        if (a_f_comment != null) a_f_comment.notifyDataSetChanged();

        GetClass.GetData("posts/" + id + "/comments", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                // The progress indicator is closed on every answer, including failures.
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload")) {
                            JSONArray payload = obj.getJSONArray("payload");
                            Gson gson = new Gson();
                            for (int i = 0; i < payload.length(); i++) {
                                JSONObject c = payload.getJSONObject(i);
                                comments.add(gson.fromJson(c.toString(), ModelComment.class));
                            }
                            if (comments.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is created on the first successful answer
                                        // and only notified on later ones. Either way the list
                                        // then scrolls to the newest comment.
                                        if (a_f_comment == null) {
                                            setupAdapter();
                                        } else {
                                            a_f_comment.notifyDataSetChanged();
                                        }
                                        r_list.scrollToPosition(comments.size() - 1);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setupAdapter() {
        // The adapter receives the list itself, so later clears and adds show up after a notify.
        a_f_comment = new A_F_Comment(comments);
        a_f_comment.time = time;
        a_f_comment.entry = entry;
        a_f_comment.photo = photo;
        a_f_comment.place = place;
        r_list.setAdapter(a_f_comment);
    }
}
