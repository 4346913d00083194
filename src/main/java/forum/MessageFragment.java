/*
 * Shows one private message and lets the reader answer its sender. load fetches the message by
 * module, box and message id, and show writes subject, sender, recipient, date and body into the
 * text view. show uses replyButton, so it relies on onCreateView having found that button first.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewMessageActivity;

import java.text.DateFormat;
import java.util.Date;

import api.ResetResult;

/**
 * One private message (ARG_MESSAGE_ID in box ARG_BOX_ID); its button answers the sender.
 */
public class MessageFragment extends ForumTextFragment<ResetResult.Message> {
    public Button replyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view supplies the text view and the forum_text_button1 button, which is
        // reused here as the reply button.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        replyButton = view.findViewById(R.id.forum_text_button1);
        replyButton.setText(R.string.reply_conversation);
        return view;
    }

    @Override
    public ResetResult.DataResult<ResetResult.Message> load() {
        return appContext.forumClient.getMessage(moduleId, requireArguments().getString("ARG_BOX_ID"),
                requireArguments().getString("ARG_MESSAGE_ID"));
    }

    @Override
    public void show(ResetResult.Message message) {
        textView.setText(getString(R.string.forum_message_info, message.subject, message.from, message.to,
                DateFormat.getDateTimeInstance().format(new Date(message.time)), Html.fromHtml(message.body)));
        // The button is made visible here, once a message has loaded, so a reply always has a
        // sender to address.
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), ForumNewMessageActivity.class)
                .putExtra("ARG_MODULE_ID", moduleId)
                .putExtra("ARG_USER_NAME", message.from)
                .putExtra("ARG_SUBJECT", message.subject.startsWith("Re: ") ? message.subject : "Re: " + message.subject)));
    }
}
