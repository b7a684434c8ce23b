/*
 * Turns a file item into a named entry built from its title and then its name.
 */
package app.upload;

class SummaryMapper implements Mapper<FileItem, NamedEntry>
{
    final UploadPanel owner;

    SummaryMapper(UploadPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public NamedEntry map(FileItem i)
    {
        return new NamedEntry(i.getTitle(), i.getName());
    }
}
