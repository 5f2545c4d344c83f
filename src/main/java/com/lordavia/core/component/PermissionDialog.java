/*
 * Builds a non-cancellable dialog that explains requested permissions, with an HTML tip whose
 * links open through an ACTION_VIEW intent and a list of permission descriptions. The constructor
 * inflates the layout and fills in the tip and the list, and show2 then adds the buttons, creates
 * the dialog and shows it. Each button forwards its click to the listener, which is the context
 * when it implements `a`, and then dismisses the dialog. Phone-state and storage descriptions are
 * listed only when the o() check is false; location is listed when either named ad platform is
 * enabled or when that check is true.
 */
package com.lordavia.core.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.commonsdk.biz.proguard.t5.a;
import com.lordavia.ad.AdManager;
import com.lordavia.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionDialog {

    /**
     * Kept so that show2 can add the buttons after the constructor has set the view.
     */
    private AlertDialog.Builder builder;
    /**
     * Lets the click handlers reach the dialog to dismiss it, without this object keeping the
     * dialog alive.
     */
    private WeakReference<AlertDialog> dialogRef;
    /**
     * Stays null when the context does not implement `a`; clicks then only dismiss the dialog.
     */
    private a listener;

    public PermissionDialog(Context context) {
        if (context instanceof a) {
            listener = (a) context;
        }
        builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null root is passed because the dialog provides the parent when it shows the view.
        View dialogView = inflater.inflate(R.layout.permission_request_dialog, null);
        builder.setView(dialogView);
        TextView tipView = (TextView) dialogView.findViewById(R.id.tv_tips);
        setHtmlText(tipView, context.getString(R.string.tip_request_permission));
        RecyclerView permissionList = (RecyclerView) dialogView.findViewById(R.id.list1);
        PermissionAdapter adapter = new PermissionAdapter(context);
        List<String> data = new ArrayList<>();
        if (!com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().o()) {
            data.addAll(Arrays.asList(Html.fromHtml(context.getString(R.string.desc_read_phone_state)).toString()
                    , Html.fromHtml(context.getString(R.string.desc_read_external_storage)).toString()
                    , Html.fromHtml(context.getString(R.string.desc_write_external_storage)).toString()
            ));
        }
        // Because of the else-if chain, at most one location entry is added even when several
        // conditions hold.
        if (AdManager.getInstance().isPlatformEnabled("gdt")) {
            data.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        } else if (AdManager.getInstance().isPlatformEnabled("oppo")) {
            data.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        } else if (com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().o()) {
            data.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        }
        adapter.setItems(data);
        // A null animator turns off item change animations in the list.
        RecyclerView.ItemAnimator animator = null;
        permissionList.setItemAnimator(animator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        permissionList.setLayoutManager(layoutManager);
        permissionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the URLSpan with a ClickableSpan that covers the same range with the same flags, so
     * a tap goes through openUrl with the span's URL.
     */
    private void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan urlSpan) {
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        int flags = strBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUrl(view.getContext(), urlSpan.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(urlSpan);
    }

    private void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app can handle the parsed URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The parsed HTML is copied into a mutable builder so its spans can be swapped.
     * LinkMovementMethod is what lets the ClickableSpans receive taps.
     */
    private void setHtmlText(TextView tipView, String s) {
        Spanned htmlString = Html.fromHtml(s);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlString);
        URLSpan[] urls = strBuilder.getSpans(0, htmlString.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        tipView.setText(strBuilder);
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each call adds the buttons to the shared builder and creates a new dialog, and dialogRef
     * then points to the newest one.
     */
    public void show2() {
        AlertDialog dialog = builder.setCancelable(false).setPositiveButton(R.string.label_set_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.f();
                }
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.g();
                }
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        }).create();
        // The reference is stored before show(), so a click can never find it unset.
        dialogRef = new WeakReference<>(dialog);
        dialog.show();
    }

    private final class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {
        private LayoutInflater inflater;
        private List<String> items;

        public PermissionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            View itemView = holder.itemView;
            // Only a TextView root gets its text set; any other layout root is left as inflated.
            if (itemView instanceof TextView) {
                ((TextView) itemView).setText(items.get(position));
            }
        }

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_permission, parent, false);
            return new PermissionViewHolder(view);
        }

        public void setItems(List<String> items) {
            // Copying the list means later changes to the caller's list do not reach the adapter.
            this.items = new ArrayList<>(items);
        }

        @Override
        public int getItemCount() {
            // items stays null until setItems is called, so the adapter must be filled before it
            // is attached.
            return items.size();
        }
    }

    /**
     * Holder with no fields of its own; binding reads the text straight from itemView.
     */
    private final class PermissionViewHolder extends RecyclerView.ViewHolder {
        public PermissionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
