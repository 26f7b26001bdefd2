/*
 * Marks itself changed before notifying, so each setData reaches observers.
 */
package app.telvivel.observer;

public class UIObservable extends BaseObservable {
    public void setData(Object object) {
        setChanged();
        super.notifyObservers(object);
    }
}
