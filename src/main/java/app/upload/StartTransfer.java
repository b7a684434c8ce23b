/*
 * Runnable form of Transfer.startAsync. It keeps the sources, no-create flag and rules under the
 * names items, overwrite and options, and passes them unchanged to startSync when run.
 */
package app.upload;

import java.util.List;

class StartTransfer implements Runnable
{
    final List       options;
    final boolean    overwrite;
    final List       items;
    final Transfer   owner;

    StartTransfer(Transfer owner, List items, boolean overwrite, List options)
    {
        this.owner = owner;
        this.items = items;
        this.overwrite = overwrite;
        this.options = options;
    }

    @Override
    public void run()
    {
        owner.startSync(items, overwrite, options);
    }
}
