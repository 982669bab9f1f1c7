package unnamed;

// Stand-in for the ad JS engine.
public interface JsEngine {
    void markDestroyable();
}
