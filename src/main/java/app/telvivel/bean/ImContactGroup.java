/*
 * Holder for a contact group that carries only a name.
 */
package app.telvivel.bean;

public class ImContactGroup {


    public String name;

}
