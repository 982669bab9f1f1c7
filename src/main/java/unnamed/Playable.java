package unnamed;

/** Something that can be set playing or stopped. */
public interface Playable {
    void setPlaying(boolean playing);
}
