/*
 * Feeds a ListView of remembered accounts, one row per AccountInfo, each showing its account
 * string and a delete icon. The adapter keeps a reference to the list the caller passed in.
 * Deleting a row therefore removes the entry from that same list object and refreshes the view.
 * The listener hears about each deletion and, once nothing is left, about the list becoming empty.
 */
package com.lanrato.riversdk.gm99.login.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.AccountInfo;

import java.util.ArrayList;

/**
 * 登录中心历史账号列表界面ListView的Adapter
 */
public class AccountListAdapter extends BaseAdapter {
    public interface AccountActionListener {
        void delete(int position);
        void empty();
    }

    private Context context;
    private ArrayList<AccountInfo> accounts;
    private AccountActionListener listener;

    public AccountListAdapter(Context context, ArrayList<AccountInfo> accounts, AccountActionListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the ids of later rows shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. Otherwise the holder stored in
        // the row's tag gives the child views without looking them up again.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "a1_sdk_item_account_list"),null);

            holder = new ViewHolder();
            holder.accountText = (TextView) contentView.findViewById(
                    ResourceUtils.getResourceId(context, "tvAccount"));
            holder.deleteButton = (ImageView) contentView.findViewById(
                    ResourceUtils.getResourceId(context, "ivDelete"));
            
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        String account = accounts.get(position).getAccount();
        holder.accountText.setText(account);
        // The click handler is set again on every call, because a recycled row would otherwise
        // keep the position of the row it last showed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is told before the entry is removed, so at this point position
                    // still refers to the account being deleted.
                    listener.delete(position);
                }
                accounts.remove(position);
                AccountListAdapter.this.notifyDataSetChanged();
                // empty fires only after the last entry has been removed. With a null listener the
                // row is still removed and the list refreshed.
                if (accounts.isEmpty() && listener != null) {
                    listener.empty();
                }
            }
        });

        return contentView;
    }

    private static class ViewHolder {
    	TextView accountText;
        ImageView deleteButton;
    }
}
