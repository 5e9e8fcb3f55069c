/*
 * Builds its whole view tree in code: a bar holding the voice toggle, a frame that stacks the text
 * box and the talk button, and the emoticon, "+" and send buttons, above a fixed-height panel that
 * shows either the emoticon grid or the media grid. Behaviour is driven by a few flags (voiceMode,
 * recording, readyCancel) and the style bit mask. applyStyle and updateSendButton recompute which
 * buttons are visible whenever the text, the mode or the style changes. Opening or closing the
 * panel reports its height through the listener, and the soft keyboard is hidden while a panel is
 * open. The emoticon grid gets its adapter from EmoticonBase on its first opening, so the table
 * must already be loaded by then to appear.
 */
package com.bravotro.module.standard.widget.keyboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.widget.keyboard.media.MediaBean;
import com.bravotro.module.standard.widget.keyboard.utils.EmoticonBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat input bar: a text box with emoticon and send buttons, a voice button that swaps the
 * box for a hold-to-talk button, and a "+" button opening the media panel. Holding the talk
 * button records; sliding up out of it gets ready to cancel, sliding back restores, releasing
 * completes or cancels. Each step is reported as a {@link RecordingAction}.
 */
public class ChatKeyboardLayout extends LinearLayout {
    /**
     * Bit flags combined in style; the default value 3 turns on both the voice button and the "+"
     * button.
     */
    private static final int STYLE_VOICE = 1;
    private static final int STYLE_MEDIA = 2;

    private final ImageView voiceButton;
    private final EditText inputView;
    private final TextView talkButton;
    private final ImageView emoticonButton;
    private final ImageView mediaButton;
    private final TextView sendButton;
    private final FrameLayout panel;
    /**
     * Not final because it is created without an adapter; emoticonGrid() attaches one on first
     * use.
     */
    private GridView emoticonGrid;
    private GridView mediaGrid;
    /**
     * Screen density used by px and rounded to turn dp into pixels; at density 2.0, px(36) gives
     * 72.
     */
    private final float dp;

    /**
     * May be null; every callback site checks it first.
     */
    private OnChatKeyBoardListener listener;
    /**
     * Owned here and read by MediaAdapter and the media item click; initMediaContents replaces its
     * contents.
     */
    private final List<MediaBean> mediaBeans = new ArrayList<>();
    /**
     * True while the talk button stands in place of the text box; both send-button logic and
     * togglePanel depend on it.
     */
    private boolean voiceMode;
    /**
     * Set only by a press that passes the permission check, and cleared by finishRecording; MOVE,
     * UP and CANCEL events are ignored while it is false.
     */
    private boolean recording;
    /**
     * True while the finger is in the cancel zone above the talk button; it decides whether a
     * release reports CANCELED or COMPLETE.
     */
    private boolean readyCancel;
    private int style = STYLE_VOICE | STYLE_MEDIA;

    public ChatKeyboardLayout(Context context) {
        this(context, null);
    }

    public ChatKeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        dp = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.parseColor("#F5F5F5"));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = px(6);
        bar.setPadding(pad, pad, pad, pad);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voiceButton = iconButton(context, R.drawable.ic_chat_voice);
        // The listener can return true to take over the tap, in which case the built-in voice
        // toggle is skipped.
        voiceButton.setOnClickListener(v -> {
            if (listener == null || !listener.onLeftIconClicked(v)) {
                setVoiceMode(!voiceMode);
            }
        });
        bar.addView(voiceButton, new LayoutParams(px(36), px(36)));

        FrameLayout inputFrame = new FrameLayout(context);
        inputView = new EditText(context);
        inputView.setMaxLines(4);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        inputView.setBackground(rounded(Color.WHITE));
        inputView.setPadding(px(8), px(6), px(8), px(6));
        // A tap on the text box and the box gaining focus both close any open panel, so the panel
        // and the typing area are not left open together.
        inputView.setOnClickListener(v -> hidePanel());
        inputView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hidePanel();
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
                if (listener != null) {
                    listener.onInputTextChanged(s.toString());
                }
            }
        });
        inputFrame.addView(inputView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Shares the frame with inputView; setVoiceMode makes exactly one of the two visible.
        talkButton = new TextView(context);
        talkButton.setGravity(Gravity.CENTER);
        talkButton.setText("按住 说话");
        talkButton.setTextColor(Color.parseColor("#333333"));
        talkButton.setBackground(rounded(Color.WHITE));
        talkButton.setVisibility(GONE);
        // onTalkTouch returns true for down, move, up and cancel, which keeps the rest of the
        // gesture coming to this button.
        talkButton.setOnTouchListener((v, event) -> onTalkTouch(event));
        inputFrame.addView(talkButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px(36)));
        // Zero width with weight 1 lets the input frame take whatever width the fixed-size buttons
        // leave.
        LayoutParams inputParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        inputParams.setMargins(px(6), 0, px(6), 0);
        bar.addView(inputFrame, inputParams);

        emoticonButton = iconButton(context, R.drawable.ic_chat_emoticon);
        // Goes through emoticonGrid() rather than the field so the adapter exists before the panel
        // opens.
        emoticonButton.setOnClickListener(v -> togglePanel(emoticonGrid()));
        bar.addView(emoticonButton, new LayoutParams(px(36), px(36)));

        mediaButton = iconButton(context, R.drawable.ic_chat_media);
        mediaButton.setOnClickListener(v -> {
            // As with the voice button, a true return from the listener replaces the built-in
            // panel toggle.
            if (listener == null || !listener.onRightIconClicked(v)) {
                togglePanel(mediaGrid);
            }
        });
        bar.addView(mediaButton, new LayoutParams(px(36), px(36)));

        sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setTextColor(Color.WHITE);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackground(rounded(Color.parseColor("#26A0D6")));
        // Passes the current text but leaves it in place; the caller clears it with
        // clearInputContent.
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendButtonClicked(inputView.getText().toString());
            }
        });
        LayoutParams sendParams = new LayoutParams(px(56), px(34));
        sendParams.setMargins(px(4), 0, 0, 0);
        bar.addView(sendButton, sendParams);

        panel = new FrameLayout(context);
        panel.setVisibility(GONE);
        // The panel height is fixed at 220dp, and that pixel value is what togglePanel reports as
        // the keyboard height.
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, px(220)));
        emoticonGrid = new GridView(context);
        emoticonGrid.setNumColumns(7);
        emoticonGrid.setVerticalSpacing(px(8));
        emoticonGrid.setPadding(px(8), px(8), px(8), px(8));
        mediaGrid = new GridView(context);
        mediaGrid.setNumColumns(4);
        mediaGrid.setVerticalSpacing(px(12));
        mediaGrid.setPadding(px(8), px(16), px(8), px(8));
        // The media grid gets its adapter at once, unlike the emoticon grid, because its data
        // comes from mediaBeans rather than the database.
        mediaGrid.setAdapter(new MediaAdapter());
        mediaGrid.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes mediaBeans directly, and the bean's listener receives that
            // position, not the bean's id.
            MediaBean bean = mediaBeans.get(position);
            if (bean.getListener() != null) {
                bean.getListener().onMediaClick(position);
            }
        });
        // Both grids sit in the same frame; togglePanel shows one and hides the other.
        panel.addView(emoticonGrid);
        panel.addView(mediaGrid);
        // Runs last because it touches the voice, send and media buttons, which must all exist by
        // now.
        applyStyle();
    }

    /**
     * True once the emoticon table holds at least one row.
     */
    public static boolean isEmoticonsDBInitSuccess(Context context) {
        return EmoticonBase.isInitialized(context);
    }

    /**
     * Fills the emoticon table from the entities; with isUserDef the emoticons are sent as pictures
     * through {@link OnChatKeyBoardListener#onUserDefEmoticonClicked}, otherwise a tap types the
     * emoticon's key into the text.
     */
    public static void initEmoticonsDB(Context context, boolean isUserDef, List<EmoticonEntity> entities) {
        EmoticonBase.load(context, isUserDef, entities);
    }

    /**
     * Copies the given beans into the owned list and refreshes the grid, so later changes to the
     * caller's list are not seen.
     */
    public void initMediaContents(ArrayList<MediaBean> beans) {
        mediaBeans.clear();
        mediaBeans.addAll(beans);
        ((BaseAdapter) mediaGrid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Bit 1 shows the voice button, bit 2 the "+" media button (3: both).
     */
    public void setKeyboardStyle(int style) {
        // Takes effect at once; clearing bit 1 also leaves voice mode. With style 2 there is no
        // voice button, and "+" shows until text is typed.
        this.style = style;
        applyStyle();
    }

    public void setOnChatKeyBoardListener(OnChatKeyBoardListener listener) {
        this.listener = listener;
    }

    /**
     * Setting empty text fires the TextWatcher, so the button swap and onInputTextChanged follow
     * as after any edit.
     */
    public void clearInputContent() {
        inputView.setText("");
    }

    /**
     * Hides both the system soft keyboard and the emoticon or media panel.
     */
    public void hideKeyboard() {
        hideSoftInput();
        hidePanel();
    }

    /**
     * Closes the emoticon or media panel if one is open.
     */
    public void dismissDialog() {
        hidePanel();
    }

    /**
     * Ends a recording in progress as if the talk button were released: cancelled when cancel is
     * true, completed otherwise. Does nothing while not recording.
     */
    public void boradActionUp(boolean cancel) {
        // The guard stops a second CANCELED or COMPLETE when the touch gesture has already ended
        // the recording.
        if (recording) {
            finishRecording(cancel);
        }
    }

    private void applyStyle() {
        // When the voice bit is cleared while in voice mode, the mode is switched off too, so the
        // talk button is not left showing without its toggle.
        voiceButton.setVisibility((style & STYLE_VOICE) != 0 ? VISIBLE : GONE);
        if ((style & STYLE_VOICE) == 0 && voiceMode) {
            setVoiceMode(false);
        }
        updateSendButton();
    }

    private void updateSendButton() {
        // In voice mode typed text is ignored, so "+" comes back even if the hidden box still
        // holds text. With style 3 and text "hi", send shows and "+" hides; with style 1, send
        // shows even when empty, since there is no "+" to show.
        boolean hasText = inputView.getText().length() > 0 && !voiceMode;
        sendButton.setVisibility(hasText || (style & STYLE_MEDIA) == 0 ? VISIBLE : GONE);
        mediaButton.setVisibility(!hasText && (style & STYLE_MEDIA) != 0 ? VISIBLE : GONE);
    }

    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        voiceButton.setActivated(voice);
        inputView.setVisibility(voice ? GONE : VISIBLE);
        talkButton.setVisibility(voice ? VISIBLE : GONE);
        if (voice) {
            // Entering voice mode hides the soft keyboard and closes any panel.
            hideKeyboard();
        } else {
            // Focusing the box also fires the focus listener, which closes an open panel before
            // the soft keyboard is asked for.
            inputView.requestFocus();
            showSoftInput();
        }
        updateSendButton();
    }

    private boolean onTalkTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Permission is checked on every press; when it is missing, recording stays false,
                // so the moves and the release of that press report nothing more.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    notifyRecording(RecordingAction.PERMISSION_NOT_GRANTED);
                    return true;
                }
                recording = true;
                readyCancel = false;
                talkButton.setText("松开 结束");
                talkButton.setBackground(rounded(Color.parseColor("#DDDDDD")));
                notifyRecording(RecordingAction.START);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // getY is relative to the talk button's top edge, so the cancel zone starts
                    // 50dp above it: at density 3 the limit is -150px, and y = -160 counts as out.
                    boolean out = event.getY() < -px(50);
                    // Reports only when the finger crosses the limit, not on every move.
                    if (out != readyCancel) {
                        readyCancel = out;
                        talkButton.setText(out ? "松开手指，取消发送" : "松开 结束");
                        notifyRecording(out ? RecordingAction.READY_CANCEL : RecordingAction.RESTORE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    finishRecording(readyCancel);
                }
                return true;
            // A cancelled gesture always discards the recording, wherever the finger was.
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    finishRecording(true);
                }
                return true;
        }
        // Other actions, such as extra pointers, are left unhandled.
        return false;
    }

    /**
     * Resets both flags and the label before notifying, so the next press starts from a clean
     * state.
     */
    private void finishRecording(boolean cancel) {
        recording = false;
        readyCancel = false;
        talkButton.setText("按住 说话");
        talkButton.setBackground(rounded(Color.WHITE));
        notifyRecording(cancel ? RecordingAction.CANCELED : RecordingAction.COMPLETE);
    }

    private void notifyRecording(RecordingAction action) {
        if (listener != null) {
            listener.onRecordingAction(action);
        }
    }

    /**
     * The emoticon list is read once and kept by the adapter and the click handler; a later reload
     * of the table does not reach an adapter that already exists.
     */
    private GridView emoticonGrid() {
        if (emoticonGrid.getAdapter() == null) {
            List<EmoticonBase.Emoticon> emoticons = EmoticonBase.all(getContext());
            emoticonGrid.setAdapter(new EmoticonAdapter(emoticons));
            emoticonGrid.setOnItemClickListener((parent, view, position, id) -> {
                EmoticonBase.Emoticon emoticon = emoticons.get(position);
                // User-defined emoticons go to the listener as key and picture URI; default ones
                // have their key typed at the cursor.
                if (emoticon.userDef) {
                    if (listener != null) {
                        listener.onUserDefEmoticonClicked(emoticon.key, emoticon.uri);
                    }
                } else {
                    // getSelectionStart returns -1 when the box has no selection, so the key is
                    // then inserted at the start; the insert also fires the TextWatcher.
                    int start = Math.max(inputView.getSelectionStart(), 0);
                    inputView.getText().insert(start, emoticon.key);
                }
            });
        }
        return emoticonGrid;
    }

    private void togglePanel(View content) {
        // Toggling the panel that is already showing closes it and gives control back to the text
        // box and soft keyboard.
        if (panel.getVisibility() == VISIBLE && content.getVisibility() == VISIBLE) {
            hidePanel();
            inputView.requestFocus();
            showSoftInput();
            return;
        }
        // Only the emoticon panel leaves voice mode, since emoticons are typed into the text box.
        // The soft keyboard that setVoiceMode shows is hidden again on the next step.
        if (voiceMode && content == emoticonGrid) {
            setVoiceMode(false);
        }
        hideSoftInput();
        emoticonGrid.setVisibility(content == emoticonGrid ? VISIBLE : GONE);
        mediaGrid.setVisibility(content == mediaGrid ? VISIBLE : GONE);
        panel.setVisibility(VISIBLE);
        if (listener != null) {
            // Reports the panel's height in pixels, about 220dp, while the panel is open.
            listener.onKeyboardHeightChanged(panel.getLayoutParams().height);
        }
    }

    private void hidePanel() {
        // Reports 0 only on an actual close, so repeated calls do not send duplicate height
        // events.
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            if (listener != null) {
                listener.onKeyboardHeightChanged(0);
            }
        }
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    private int px(float value) {
        // Truncates toward zero: at density 1.5, px(6) gives 9 and px(5) gives 7.
        return (int) (value * dp);
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // Each caller gets its own drawable with 4dp corners, so state changes on one view do not
        // carry over to another.
        d.setCornerRadius(4 * dp);
        return d;
    }

    private ImageView iconButton(Context context, int image) {
        ImageView view = new ImageView(context);
        view.setImageResource(image);
        view.setPadding(px(4), px(4), px(4), px(4));
        return view;
    }

    /**
     * Builds a new item view on every call rather than reusing convertView.
     */
    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mediaBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mediaBeans.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            MediaBean bean = mediaBeans.get(position);
            ImageView icon = new ImageView(parent.getContext());
            icon.setBackground(rounded(Color.WHITE));
            icon.setPadding(px(12), px(12), px(12), px(12));
            // An icon resource of 0 means the cell shows only its white background.
            if (bean.getIconRes() != 0) {
                icon.setImageResource(bean.getIconRes());
            }
            item.addView(icon, new LayoutParams(px(56), px(56)));
            TextView title = new TextView(parent.getContext());
            title.setText(bean.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            item.addView(title);
            return item;
        }
    }

    private class EmoticonAdapter extends BaseAdapter {
        private final List<EmoticonBase.Emoticon> emoticons;

        EmoticonAdapter(List<EmoticonBase.Emoticon> emoticons) {
            this.emoticons = emoticons;
        }

        @Override
        public int getCount() {
            return emoticons.size();
        }

        @Override
        public Object getItem(int position) {
            return emoticons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView when one is offered.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            view.setLayoutParams(new GridView.LayoutParams(px(32), px(32)));
            Bitmap bitmap = null;
            // The picture is decoded from the stored URI each time a cell is bound. A null bitmap
            // also clears whatever picture a reused view held.
            try (InputStream in = EmoticonBase.open(parent.getContext(), emoticons.get(position).uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                // a missing picture leaves the cell empty
            }
            view.setImageBitmap(bitmap);
            return view;
        }
    }

    /**
     * A press yields START or PERMISSION_NOT_GRANTED; after START come any number of READY_CANCEL
     * and RESTORE pairs, then one CANCELED or COMPLETE.
     */
    public enum RecordingAction {
        START, RESTORE, READY_CANCEL, CANCELED, COMPLETE, PERMISSION_NOT_GRANTED
    }

    /**
     * The two icon callbacks return true to replace the built-in action. Heights are in pixels,
     * and 0 means the panel has closed.
     */
    public interface OnChatKeyBoardListener {
        void onKeyboardHeightChanged(int height);

        void onInputTextChanged(String text);

        boolean onLeftIconClicked(View view);

        boolean onRightIconClicked(View view);

        void onRecordingAction(RecordingAction action);

        void onSendButtonClicked(String text);

        void onUserDefEmoticonClicked(String key, String url);
    }
}
