/*
 * Commands sent to UI observers; FreashAll follows history sync.
 */
package app.telvivel.observer;

public enum ObserverCommand {
    /**
     * 刷新所有页面
     */
    FreashAll,

    /**
     * 刷新
     */
    Freash
}
