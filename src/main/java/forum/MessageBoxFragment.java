/*
 * Loads the messages of the box named by ARG_BOX_ID. Each row is the subject, marked when unread,
 * then sender and recipient. A tap passes the module, box and message ids to the host's Callback.
 */
package forum;

import java.util.List;

import api.ResetResult;

/**
 * The private messages of one box (ARG_BOX_ID); a tap asks the host to open one.
 */
public class MessageBoxFragment extends ForumListFragment<ResetResult.Message> {
    public interface Callback {
        void openMessage(Long moduleId, String boxId, String messageId);
    }

    @Override
    public ResetResult.DataResult<List<ResetResult.Message>> load() {
        return appContext.forumClient.getMessages(moduleId, requireArguments().getString("ARG_BOX_ID"));
    }

    @Override
    public String[] row(ResetResult.Message message) {
        // Unread messages get a leading bullet; read ones get none.
        return new String[] {(message.read ? "" : "● ") + message.subject, message.from + " → " + message.to};
    }

    /**
     * The host activity must implement Callback, otherwise the cast throws.
     */
    @Override
    public void onItemClick(ResetResult.Message message) {
        ((Callback) requireActivity()).openMessage(moduleId, requireArguments().getString("ARG_BOX_ID"), message.id);
    }
}
