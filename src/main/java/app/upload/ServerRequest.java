package app.upload;

import java.util.Collection;

/*
 * The information about a server request
 */
public class ServerRequest {

    /**
     * Plain public fields. The protected constructor limits creation to subclasses and this
     * package.
     */
    public DimeRecordSource reply;
    public XmlElement params;
    public Collection items;

    protected ServerRequest() {
    }
}
