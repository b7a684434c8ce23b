/*
 * Holds the arguments of Transfer.resumeAsync so that the dispatcher can call resume with them
 * later. index carries the prior-entry count, items the sources, overwrite the no-create flag,
 * options the rules and verify the count flag.
 */
package app.upload;

import java.util.List;

class ResumeTransferTask implements Runnable
{
    final int        index;
    final List       options;
    final boolean    overwrite;
    final List       items;
    final boolean    verify;
    final Transfer   owner;

    ResumeTransferTask(Transfer owner, int index, List items, boolean overwrite, List options, boolean verify)
    {
        this.owner = owner;
        this.index = index;
        this.items = items;
        this.overwrite = overwrite;
        this.options = options;
        this.verify = verify;
    }

    @Override
    public void run()
    {
        owner.resume(index, items, overwrite, options, verify);
    }
}
