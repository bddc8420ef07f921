package com.sytario.ichto_learning.Main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.model.Message;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.List;

/**
 * List adapter for the stored messages: subject, content and the message's image, loaded by id.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    private List<Message> messages;
    private Context context;
    private int thumbnailSize;

    public MessageListAdapter(List<Message> messages, Context context, MainActivity activity) {
        this.messages = messages;
        this.context = context;
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    }

    /**
     * Shows the given list from now on and redraws every row.
     */
    public void setItems(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lele_message, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messages.get(position);
        holder.subjectView.setText(message.getSubject());
        holder.contentView.setText(message.getContent());
        // The image id is the cache key under "message".
        AppUtils.loadImageCached(context, "message", message.getImage(), holder.imageView,
                AppUtils.buildImageUrl(message.getImage(), thumbnailSize, thumbnailSize),
                thumbnailSize, thumbnailSize, R.drawable.ic_photos, R.drawable.ic_photos);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView subjectView;
        public final TextView contentView;
        public final ImageView imageView;

        public MessageViewHolder(View view) {
            super(view);
            subjectView = (TextView) view.findViewById(R.id.lm_subject);
            contentView = (TextView) view.findViewById(R.id.lm_content);
            imageView = (ImageView) view.findViewById(R.id.lm_img);
        }
    }
}
