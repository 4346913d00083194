package m3;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewMessageActivity;
import com.ralvevan.context.ApplicationContext;

import java.text.DateFormat;
import java.util.Date;

import api.ResetResult;
import task.BackgroundTask;

/**
 * One private message (ARG_MESSAGE_ID in box ARG_BOX_ID); its button answers the sender.
 */
public class MessageFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TextView textView;
    public Button replyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_text, container, false);
        textView = view.findViewById(R.id.forum_text);
        textView.setText(R.string.progress_title);
        replyButton = view.findViewById(R.id.forum_text_button1);
        replyButton.setText(R.string.reply_conversation);
        new LoadMessageTask().execute();
        return view;
    }

    public class LoadMessageTask extends BackgroundTask<Void, Void, ResetResult.DataResult<ResetResult.Message>> {
        @Override
        public ResetResult.DataResult<ResetResult.Message> doInBackground(Void... voids) {
            return appContext.cleanupManager.getMessage(moduleId, requireArguments().getString("ARG_BOX_ID"),
                    requireArguments().getString("ARG_MESSAGE_ID"));
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<ResetResult.Message> result) {
            if (!isAdded()) return;
            if (!result.success) {
                textView.setText(result.message != null ? result.message : getString(R.string.standard_error_message));
                return;
            }
            ResetResult.Message message = result.data;
            textView.setText(getString(R.string.forum_message_info, message.subject, message.from, message.to,
                    DateFormat.getDateTimeInstance().format(new Date(message.time)), Html.fromHtml(message.body)));
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), ForumNewMessageActivity.class)
                    .putExtra("ARG_MODULE_ID", moduleId)
                    .putExtra("ARG_USER_NAME", message.from)
                    .putExtra("ARG_SUBJECT", message.subject.startsWith("Re: ") ? message.subject : "Re: " + message.subject)));
        }
    }
}
