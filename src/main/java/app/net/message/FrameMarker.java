package app.net.message;

/**
 * 标记接口。
 */
public interface FrameMarker {

}
