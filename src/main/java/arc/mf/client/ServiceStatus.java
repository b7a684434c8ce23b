/*
 * Builds a status record from a service's XML output: the type attribute, start time, state,
 * execution time, item counts and activity text. Counts that are absent default to -1 and failed
 * defaults to 0.
 */
package arc.mf.client;

import app.upload.XmlElement;

import java.util.Date;

public class ServiceStatus {
	
    public ServiceStatus(XmlElement outputXml) {
            type = outputXml.value("@type");
            startTime = outputXml.dateValue("start-time");
            String stateText = outputXml.value("state");
            // Only these six texts set state; any other text leaves it null.
            if (stateText.equals("pending")) {
            		state = ServiceStatus.State.PENDING;
            } else if (stateText.equals("executing")) {
            		state = ServiceStatus.State.EXECUTING;
            } else if (stateText.equals("complete")) {
            		state = ServiceStatus.State.COMPLETE;
            } else if (stateText.equals("abort-pending")) {
            		state =ServiceStatus.State.ABORT_PENDING;
            } else if (stateText.equals("aborted")) {
            		state = ServiceStatus.State.ABORTED;
            } else if (stateText.equals("suspended")) {
            		state = ServiceStatus.State.SUSPENDED;
            }
            execTime = outputXml.doubleValue("exec-time", 0);
            total = outputXml.longValue("total", -1);
            processed = outputXml.longValue("processed", -1);
            completed = outputXml.longValue("completed", -1);
            // Without a completed element, counts come from attributes of total. Processed is read
            // from total/@processed only when the processed element was also absent, so an element
            // value always wins.
            if (completed == -1) {
                evaluated = outputXml.longValue("total/@evaluated", -1);
                if (processed == -1) {
                    processed = outputXml.longValue("total/@processed", -1);
                }
            }
            failed = outputXml.longValue("failed", 0);
            activity = outputXml.value("activity");
    }

    public enum State {
        PENDING, EXECUTING, COMPLETE, ABORT_PENDING, ABORTED, SUSPENDED;
    }

    private String type;
    private Date startTime;
    private ServiceStatus.State state;
    private double execTime;
    private long total;
    private long processed;
    private long completed;
    private long evaluated = -1;
    private long failed;
    private String activity;
    	
}
