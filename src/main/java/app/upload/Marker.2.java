package app.upload;

public interface Marker {
}
