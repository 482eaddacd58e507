/*
 * Shows chat messages in a RecyclerView with a layout chosen per message type: type 1 inflates
 * item_message and type 0 inflates receive_message. Each bind sets the message text, loads the
 * value from getmUsername into the avatar through Glide, and formats the timestamp with
 * Utils.getDateFormat.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.Message;
import com.app.amygouser.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Context context;
    private List<Message> mMessages;


    public MessageAdapter(Context context, List<Message> mMessages) {
        this.context = context;
        this.mMessages = mMessages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type leaves resource at -1, which inflate cannot resolve, so getmType must
        // return only 0 or 1.
        int resource;
        switch (viewType) {
            // sent message
            case 1:
                resource = R.layout.item_message;
                break;
            // received message
            case 0:
                resource = R.layout.receive_message;
                break;
            default:
                resource = -1;
        }
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Message message = mMessages.get(position);
        holder.setMessage(message.getmMessage());

        holder.setUsername(message.getmUsername());
        // timeStamp is used without a null check, so both layouts must contain R.id.timeStamp,
        // unlike the message and image views, which are checked first.
        holder.timeStamp.setText(Utils.getDateFormat(message.getTimeStamp()));
    }


    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the Message itself, and RecyclerView passes it to onCreateViewHolder
        // to pick the layout.
        Message message = mMessages.get(position);
        return message.getmType();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mMessageView;

        private CircleImageView mUserImage;

        private TextView timeStamp;


        public ViewHolder(View itemView) {
            super(itemView);


            mUserImage = (CircleImageView) itemView.findViewById(R.id.user_image);
            mMessageView = (TextView) itemView.findViewById(R.id.message);

            timeStamp = (TextView) itemView.findViewById(R.id.timeStamp);


        }

        /**
         * The username string is handed to Glide as the image source; the call is skipped when the
         * inflated layout has no user_image view.
         */
        public void setUsername(String username) {
            if (null == mUserImage) {
                return;
            }

            Glide.with(context).load(username).into(mUserImage);
        }

        /**
         * Does nothing when the inflated layout has no message view, so a layout without
         * R.id.message binds without error.
         */
        public void setMessage(String message) {
            if (null == mMessageView) {
                return;
            }
            mMessageView.setText(message);
        }
    }
}
