/*
 * Detaches Swing listeners so components that are taken out of a view stop getting events.
 * removeAllListenersByJCompent strips mouse, motion, wheel, ancestor and key listeners from one
 * component, and selection listeners from a JList. The recursive variant walks the children first,
 * looking through scroll panes into their viewport content, and then strips the component itself.
 * remove runs that walk and then takes the child out of its parent. Each removal is wrapped on its
 * own, so one failure does not stop the rest.
 */
package app.dalbeTor;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionListener;

public class JViewUtils {
	private static final boolean log = false;

	/**
	 * 移除组件上的所有监听器
	 * 
	 * @param component
	 */
	public static void removeAllListenersByJCompent(javax.swing.JComponent component) {
		// Each getter returns an array of the listeners, so removing entries while looping over it
		// does not skip any.
		MouseListener[] l = component.getMouseListeners();
		if (l != null)
			for (int i = 0; i < l.length; i++) {
				try {
					component.removeMouseListener(l[i]);
					printLog(component, l[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		MouseMotionListener[] mml = component.getMouseMotionListeners();
		if (mml != null)
			for (int i = 0; i < mml.length; i++) {
				try {
					component.removeMouseMotionListener(mml[i]);
					printLog(component, mml[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		MouseWheelListener[] mwl = component.getMouseWheelListeners();
		if (mwl != null)
			for (int i = 0; i < mwl.length; i++) {
				try {
					component.removeMouseWheelListener(mwl[i]);
					printLog(component, mwl[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		AncestorListener[] al = component.getAncestorListeners();
		if (al != null)
			for (int i = 0; i < al.length; i++) {
				try {
					component.removeAncestorListener(al[i]);
					printLog(component, al[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		KeyListener[] kl = component.getKeyListeners();
		if (kl != null)
			for (int i = 0; i < kl.length; i++) {
				try {
					component.removeKeyListener(kl[i]);
					printLog(component, kl[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		// List
		if (component instanceof JList) {
			// A JList keeps its selection listeners apart from the generic component listeners
			// handled above.
			javax.swing.JList jlist = (javax.swing.JList) component;
			ListSelectionListener[] lsl = jlist.getListSelectionListeners();
			if (lsl != null)
				for (int i = 0; i < lsl.length; i++) {
					try {
						jlist.removeListSelectionListener(lsl[i]);
						printLog(component, lsl[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	public static void removeAllListenerFromJCompoentRecursion(javax.swing.JComponent component) {
		// Children are handled before the component itself, so the deepest views lose their
		// listeners first.
		Component[] components = component.getComponents();
		if (component != null) {
			for (Component comp : components) {
				// A scroll pane is not stripped itself; only the contents of its viewport are
				// recursed. The pane's own listeners and its scroll bars stay in place.
				if (comp instanceof javax.swing.JScrollPane) {
					javax.swing.JScrollPane scrollPane = (javax.swing.JScrollPane) comp;
					javax.swing.JViewport jviewPanel = scrollPane.getViewport();
					Component[] jviewPanelCompnent = jviewPanel.getComponents();
					if (jviewPanelCompnent != null) {
						for (Component cpt : jviewPanelCompnent) {
							if (cpt instanceof javax.swing.JComponent) {
								removeAllListenerFromJCompoentRecursion((javax.swing.JComponent) cpt);
							}
						}
					}
				} else if (comp instanceof javax.swing.JComponent) {
					removeAllListenerFromJCompoentRecursion((javax.swing.JComponent) comp);
				}
			}
		}
		removeAllListenersByJCompent(component);
	}

	/**
	 * Description 移除列表中每个组件上的所有监听器
	 * 
	 * @param lists
	 */
	public static void removeAllListenerFromList_JCompoent(ArrayList<javax.swing.JComponent> lists) {
		// Only the listed components are stripped, not their children; an empty or null list does
		// nothing.
		if (lists == null || lists.size() == 0) {
			return;
		}
		for (javax.swing.JComponent component : lists) {
			removeAllListenersByJCompent(component);
		}
	}

	public static void removeDocumentListener(javax.swing.text.Document doc, javax.swing.event.DocumentListener listener) {
		try {
			doc.removeDocumentListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除parent下的组件
	 * 
	 * @param child
	 * @param parent
	 */
	public static void remove(JComponent parent, JComponent child) {
		try {
			// Listeners are removed across the whole subtree before the child leaves its parent.
			// The parent is not revalidated or repainted here.
			JViewUtils.removeAllListenerFromJCompoentRecursion(child);
			parent.remove(child);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void printLog(JComponent componentTop, Object l) {
	}
}
