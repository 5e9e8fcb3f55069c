/*
 * Lists contacts with the search keyword highlighted in each name, an online or offline avatar,
 * and an optional checkbox for picking members. Picks are kept in the message service's shared
 * select-id list, capped by maxNum when it is positive, and each change is broadcast as a
 * SelectUserEntity event. A map from first letter to the first row holding that letter is built in
 * the constructor and rebuilt in setNewData, and getWaveSlidIndex reads it to jump to a letter.
 */
package com.bravotro.module.standard.ui.contact.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.utils.FirstLetterUtil;
import com.bravotro.module.standard.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsAdapter extends BaseQuickAdapter<NgnUserEntity, BaseViewHolder> {
    /**
     * Holds the position of the first row for each letter; later rows with the same letter are
     * ignored.
     */
    private Map<String, Integer> letterIndex = new HashMap<>();
    private String searchText;
    private boolean checkVisible = false;
    /**
     * A value of 0 means no cap on selections; setMaxNum maps any non-positive value to 0.
     */
    private int maxNum = 0;

    public ContactsAdapter(List<NgnUserEntity> data, boolean visible) {
        super(R.layout.customer_layaout_item_contacts, data);
        checkVisible = visible;
        if (data != null) {
            int i = 0;
            // Example: names Alice, Amy, Bob give A→0 and B→2 if FirstLetterUtil yields A and B.
            // The counter advances for every row, even ones with an empty letter, so the stored
            // values stay real positions.
            for (NgnUserEntity ngnUserEntity : data) {
                String letter = FirstLetterUtil.getFirstLetter(ngnUserEntity.getName());

                if (!StringUtils.isEmpty(letter) && !letterIndex.containsKey(letter)) {
                    letterIndex.put(letter, i);
                }
                i++;
            }
        }
    }

    //获取字母索引 进行索引
    public int getWaveSlidIndex(String item) {
        // An unknown letter falls back to position 0, the top of the list.
        return letterIndex.containsKey(item) ? letterIndex.get(item) : 0;
    }


    public SpannableString matcherSearchText(String text, String keyword) {
        SpannableString ss = new SpannableString(text);
        if (StringUtils.isEmpty(keyword)) {
            return ss;
        }
        // Pattern.quote makes the keyword match literally, so characters such as a dot or bracket
        // are not read as regex syntax. Matching is case-sensitive.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(ss);
        // Each non-overlapping occurrence gets its own span; for text Anna and keyword n, the
        // spans cover 1–2 and 2–3.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.customer_style_color_F00), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    public void setMaxNum(int num) {
        if (num > 0) {
            maxNum = num;
        } else {
            maxNum = 0;
        }
    }

    @Override
    public void setNewData(List<NgnUserEntity> data) {
        super.setNewData(data);
        // The map is cleared after the base call and rebuilt from the new list, so no stale
        // positions survive; a null list leaves it empty.
        letterIndex.clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                NgnUserEntity ngnUserEntity = data.get(i);
                String letter = FirstLetterUtil.getFirstLetter(ngnUserEntity.getName());
                if (!StringUtils.isEmpty(letter) && !letterIndex.containsKey(letter)) {
                    letterIndex.put(letter, i);
                }
            }
        }

    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }


    @Override
    protected void convert(BaseViewHolder holder, NgnUserEntity ngnUserEntity, int position) {
        holder.setText(R.id.tv_name, matcherSearchText(ngnUserEntity.getName(), searchText));
        holder.setImageResource(R.id.iv_avatar, ngnUserEntity.getNow_extension_status() == 0 ? R.mipmap.ic_common_origin_online : R.mipmap.ic_common_origin_off);
        holder.setVisible(R.id.checkbox, checkVisible);
        holder.setChecked(R.id.checkbox, ngnUserEntity.isSelect());

        CheckBox checkBox = holder.getView(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Entries without an id cannot join the shared selection, so the box is flipped
                // back and a toast is shown.
                if (NgnStringUtils.isNullOrEmpty(ngnUserEntity.getId())) {
                    buttonView.setChecked(!isChecked);
                    NgnToastUtil.show("当前用户外部号码,不能创建群聊!");
                    return;
                }
                if (isChecked) {
                    // With maxNum 5 and five ids already held, a sixth check is undone and a toast
                    // names the limit.
                    if (maxNum > 0 && maxNum == RdsContext.getMessageService().getSelectIdList().size()) {
                        buttonView.setChecked(false);
                        NgnToastUtil.show("最大选择" + maxNum + "人");
                        return;
                    } else {
                        // The contains checks keep the shared list free of duplicates and make
                        // unchecking an absent id a no-op.
                        if (!RdsContext.getMessageService().getSelectIdList().contains(ngnUserEntity.getId())) {
                            RdsContext.logger().e("checkedChanged="+ngnUserEntity.getName());
                            RdsContext.getMessageService().getSelectIdList().add(ngnUserEntity.getId());
                        }
                    }
                } else {
                    if (RdsContext.getMessageService().getSelectIdList().contains(ngnUserEntity.getId())) {
                        RdsContext.getMessageService().getSelectIdList().remove(ngnUserEntity.getId());
                    }
                }

                // Only the id and the new checked state are sent; listeners on the message service
                // learn of the change through this event.
                NgnChatMessage ngnMessage = new NgnChatMessage();
                ngnMessage.setId(ngnUserEntity.getId());
                ngnMessage.setSelect(isChecked);
                RdsContext.getMessageService().observableMessageEvent().notifyEventChange(ngnMessage, NgnMessageEvent.MessageEvent.SelectUserEntity);
            }
        });


    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The old listener is dropped first so that checkbox updates made while binding a recycled
        // row do not fire the listener of the item it showed before, which would alter the shared
        // selection.
        holder.setOnCheckedChangeListener(R.id.checkbox, null);
        super.onBindViewHolder(holder, position);
    }
}
