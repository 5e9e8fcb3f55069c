/*
 * Declares a list adapter for NgnUserEntity items with layout id 0 and no initial data; its
 * convert leaves each row untouched.
 */
package com.bravotro.module.standard.ui.contact.adapter;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;

public class TopContactsAdapter extends BaseQuickAdapter<NgnUserEntity, BaseViewHolder> {
    public TopContactsAdapter() {
        super(0, null);
    }


    @Override
    protected void convert(BaseViewHolder holder, NgnUserEntity ngnUserEntity, int position) {

    }

}
