package chaos.controls;

import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UPanel;

import java.awt.Component;
import java.awt.Graphics;

///////////////////////////////////////////////////////////////////////////
//
// ToolPanel class.  A vertical panel holding a column of Tools.
//
///////////////////////////////////////////////////////////////////////////

public class ToolPanel extends UPanel implements ISizeable
{
/**
 * Must be a Plot, because the mouse handlers cast it in order to write prompts.
 */
private IListener mListener;   //Listener to be notified of an event

private String mPrompt="Tool panel"; //Status prompt

///////////////////////////////////////////////////////////////////////////
//
// ToolPanel constructor.
//
// Param:         The parent listener.
//
///////////////////////////////////////////////////////////////////////////
public ToolPanel(IListener listener)
{ mListener=listener;
}

///////////////////////////////////////////////////////////////////////////
//
// Get the preferred size for this toolpanel.
//
// Returns:       An int [].
//
///////////////////////////////////////////////////////////////////////////
public final int []prefSize()
{ return new int[]{21, 0};
}

///////////////////////////////////////////////////////////////////////////
//
// Arrange method.
// Tools are 1 pixel apart.
//
///////////////////////////////////////////////////////////////////////////
protected final void arrange()
{ Component theTool;
  int x=1, y=1, dims[];

  int numComps=getComponentCount();

  for(int i=0;i<numComps;i++)
  { theTool=getComponent(i);
    dims=((Tool)theTool).prefSize();
    theTool.setBounds(x,y,dims[0],dims[1]);
    y+=dims[1]+1;
  }
}

///////////////////////////////////////////////////////////////////////////
//
// Show prompt on entry.
//
///////////////////////////////////////////////////////////////////////////
protected final void mouseEntered()
{ ((Plot)mListener).writePrompt(mPrompt);
}

///////////////////////////////////////////////////////////////////////////
//
// Clear prompt on exit.
//
///////////////////////////////////////////////////////////////////////////
protected final void mouseExited()
{ ((Plot)mListener).writePrompt("");
}

///////////////////////////////////////////////////////////////////////////
//
// Clear the interior and draw the border.
//
// Param:         The graphics context.
//
///////////////////////////////////////////////////////////////////////////
protected final synchronized void paintPanel(Graphics g)
{ int width=getSize().width, height=getSize().height;

  g.setColor(getBackground());
  g.fillRect(0, 0, width, height);

  g.setColor(getForeground());
  // The width and height are reduced by 1 because drawRect covers width+1 by height+1 pixels.
  g.drawRect(0, 0, width-1, height-1);
}
}
