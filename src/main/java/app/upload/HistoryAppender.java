/*
 * Callback that appends each loaded history to HistoryCommands' shared entries list.
 */
package app.upload;

class HistoryAppender implements Callback2 {

    @Override
    public void accept(TransferHistory x) {
        HistoryCommands.entries = ListUtils.append(HistoryCommands.entries, x);
    }

}
