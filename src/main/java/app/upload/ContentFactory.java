package app.upload;

import java.io.IOException;

/**
 * Makes the content of an append to a job that the server prepared, typed and named as its job element gives.
 */
public class ContentFactory {

    public static ContentItem create(XmlElement job, InputSource stream) throws IOException {
        return new ContentItem(job.value("@type"), stream, job.value("@id"));
    }
}
