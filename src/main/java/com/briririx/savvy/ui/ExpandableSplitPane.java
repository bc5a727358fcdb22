package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * A horizontal <code>JSplitPane</code> with one-touch expand buttons. Only the
 * button that makes sense for the current state is shown: the first divider
 * button while the left component is visible, the second once the left
 * component has been collapsed to zero width.
 */
public class ExpandableSplitPane 
  extends JSplitPane 
  implements ComponentListener
{
	private boolean m_Collapsed = false;
	private JButton m_LeftHide;
	private JButton m_RightHide;
	private Component m_Left;
	private Component m_Right;
	

	/**
	 * Construct an expandable split pane.
	 * @param left The left <code>Component</code>, the same as you would pass
	 * into a normal <code>JSplitPane</code> constructor.
	 * @param right The right <code>Component</code>, the same as you would pass
	 * in to a normal <code>JSplitPane</code> constructor.
	 */
	public ExpandableSplitPane(Component left, Component right)
	{
		super(JSplitPane.HORIZONTAL_SPLIT, left, right);
		m_Left = left;
		m_Right = right;
		// Must come before findButtons, because the divider's expand buttons exist only once
		// one-touch is enabled.
		setOneTouchExpandable(true);
		left.addComponentListener(this);
		right.addComponentListener(this);
		findButtons();
		
		updateButtons();
	}
	
	private void updateButtons()
	{
		m_LeftHide.setVisible(!m_Collapsed);
		m_RightHide.setVisible(m_Collapsed);
	}
	
  private void findButtons()
  {
    // Takes the first two JButtons found depth-first inside the divider as the hide-left and
    // hide-right buttons. Fewer than two makes get throw.
    ArrayList objs = collectButtons(findDivider(this));
    m_LeftHide = (JButton)objs.get(0);
    m_RightHide = (JButton)objs.get(1);
  }

  /**
   * Returns the first direct child that is a BasicSplitPaneDivider, or null if there is none.
   */
  private Container findDivider(Container p_Container)
  {
    Component[] comps = p_Container.getComponents();
    for (int x = 0; x < comps.length; x++)
    {
      if (comps[x] instanceof BasicSplitPaneDivider)
        return (BasicSplitPaneDivider)comps[x];
    }
    return null;
  }

  /**
   * Walks nested containers recursively, keeping the order in which the buttons appear.
   */
  private ArrayList collectButtons(Container p_Div)
  {
    ArrayList rets = new ArrayList();
    Component[] comps = p_Div.getComponents();
    for (int x = 0; x < comps.length; x++)
    {
			if (comps[x] instanceof JButton)
				rets.add(comps[x]);
			else if (comps[x] instanceof Container)
				rets.addAll(collectButtons((Container)comps[x]));
    }
    return rets;
  }

	public void componentHidden(ComponentEvent ce){}
	public void componentMoved(ComponentEvent ce){}
	public void componentShown(ComponentEvent ce){}
	
	public void componentResized(ComponentEvent ce)
	{
		// Only the left component's width decides the state. A width of 0 means the left side is
		// collapsed, so only the restore button is shown.
		if (ce.getComponent() == m_Left)
		{
			m_Collapsed = (m_Left.getWidth() == 0);
			updateButtons();
		}
	}
}
