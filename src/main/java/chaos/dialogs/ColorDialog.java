/*
 * Lets the user edit, in RGB, the shared plot colour slots used by one kind of plot window. For
 * window types that draw an identity line it also edits slot 0, and for 2d plots it also edits the
 * grid slot 1. The constructor takes the slot range [mFirstColor, mNextColor) from the window
 * type, builds one ColorControl per slot in the order range, identity line, grid, and snapshots
 * each colour into mTempColor. Every later loop walks the controls in that same order, so the
 * control index and the slot index advance together. Try and OK write changed controls into Plot
 * and redraw; OK also flags preferences and redraws other open windows sharing those colours, and
 * Cancel restores the snapshot.
 */
package chaos.dialogs;

import chaos.app.AppController;
import chaos.controls.ColorControl;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.plot.windows.Bifurcation;
import chaos.plot.windows.Fourier;
import chaos.plot.windows.Graphical;
import chaos.plot.windows.Iterate;
import chaos.plot.windows.Iterate2d;
import chaos.plot.windows.Lyapunov;
import chaos.plot.windows.Orbits;
import chaos.plot.windows.Poincare;
import chaos.plot.windows.ReturnMaps;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;

import java.awt.Color;

// ==================================================
// COLOR DIALOG CLASS
// ==================================================
public class ColorDialog extends UDialog implements IListener {

    // Dialog window reference

    private AppPlot mAppPlot;

    // Parameters

    private int mWindowType;             // what type of plot window color refers to
    /**
     * Index of the first slot in Plot's colour table for this window type.
     */
    private int mFirstColor;             // first of the colors being adjusted
    /**
     * Exclusive end of the slot range; it excludes the identity-line and grid slots.
     */
    private int mNextColor;              // next after the last of the colors being adjusted
    /**
     * Starts as the size of the slot range, then grows by one each for grid and identity line, so
     * after construction it counts controls rather than range slots.
     */
    private int mNumberOfColors;         // number of colors being adjusted
    /**
     * Snapshot taken at construction; doCancel writes it back slot by slot in control order.
     */
    private Color[] mTempColor;          // copy of current colors
    private ColorControl[] mColorControl;    // controls for color choice

    // Buttons

    private UButton mOKButton;
    private UButton mNotOKButton;
    private UButton mTryButton;

    // Graphics, colours

    private boolean mIdentityLine;
    private boolean mHasGrid;

    // Colors changed

    private boolean mColorsChanged = false;
    private boolean mGridColorChanged = false;

    // THE CONSTRUCTOR

    public ColorDialog(AppPlot appPlot, int windowType) {

        super(appPlot);

        // Record parameters and related data

        mAppPlot = appPlot;
        mWindowType = windowType;
        // A 2d plot has a grid, whose colour lives in slot 1.
        mHasGrid = mAppPlot.plot2d();
        // Only Graphical and Return map windows get the extra identity-line control, whose colour
        // lives in slot 0.
        mIdentityLine = hasIdentityLine(mWindowType);

        // Title and colours specific to window type

        switch (mWindowType) {

            case msg_NewBifurcation -> {
                setTitle("Set colours (RGB) - Bifurcation diagrams");
                mFirstColor = Bifurcation.sFirstColor;
                mNumberOfColors = Bifurcation.sNumberOfColors;
            }
            case msg_NewFourier -> {
                setTitle("Set colours (RGB) - Fourier analysis");
                mFirstColor = Fourier.sFirstColor;
                mNumberOfColors = Fourier.sNumberOfColors;
            }
            case msg_NewGraphical -> {
                setTitle("Set colours (RGB) - Graphical analysis");
                mFirstColor = Graphical.sFirstColor;
                mNumberOfColors = Graphical.sNumberOfColors;
            }
            case msg_NewIterate -> {
                setTitle("Set colours (RGB) - Iterations (1d)");
                mFirstColor = Iterate.sFirstColor;
                mNumberOfColors = Iterate.sNumberOfColors;
            }
            case msg_NewIterate2d -> {
                setTitle("Set colours (RGB) - Iterations (2d)");
                mFirstColor = Iterate2d.sFirstColor;
                mNumberOfColors = Iterate2d.sNumberOfColors;
            }
            case msg_NewLyapunov -> {
                setTitle("Set colours (RGB) - Lyapunov exponents");
                mFirstColor = Lyapunov.sFirstColor;
                mNumberOfColors = Lyapunov.sNumberOfColors;
            }
            case msg_NewOrbits -> {
                setTitle("Set colours (RGB) - ODE Orbits");
                mFirstColor = Orbits.sFirstColor;
                mNumberOfColors = Orbits.sNumberOfColors;
            }
            case msg_NewPoincare -> {
                setTitle("Set colours (RGB) - Poincare sections");
                mFirstColor = Poincare.sFirstColor;
                mNumberOfColors = Poincare.sNumberOfColors;
            }
            case msg_NewReturnMaps -> {
                setTitle("Set colours (RGB) - Return maps");
                mFirstColor = ReturnMaps.sFirstColor;
                mNumberOfColors = ReturnMaps.sNumberOfColors;
            }
        }
        // Computed before the extras are added, so it bounds only the window type's own slots; for
        // example, first slot 5 with 3 colours gives slots 5, 6, 7 and mNextColor 8.
        mNextColor = mFirstColor + mNumberOfColors;

        // Set up extra items: identity line, grid

        if (mHasGrid) {
            // Arrays must hold the range plus the extras; a Graphical window on a 2d plot with n
            // range colours needs n + 2 entries.
            mNumberOfColors = mNumberOfColors + 1;
        }
        if (mIdentityLine) {
            mNumberOfColors = mNumberOfColors + 1;
        }

        // Set up arrays

        mTempColor = new Color[mNumberOfColors];
        mColorControl = new ColorControl[mNumberOfColors];

        // Set color controls to current colors

        int indexA = 0;
        // Controls are filled range first; applyColors and doCancel assume this exact order.
        for (int indexB = mFirstColor; indexB < mNextColor; indexB++) {
            mColorControl[indexA] = new ColorControl(Plot.getColorName(indexB), this);
            mColorControl[indexA].setColor(Plot.getColor(indexB));
            mPanel.add(mColorControl[indexA]);
            indexA++;
        }
        // The identity-line control comes after the range and before the grid control, matching
        // the order used when applying and restoring.
        if (mIdentityLine) {
            mColorControl[indexA] = new ColorControl(Plot.getColorName(0), this);
            mColorControl[indexA].setColor(Plot.getColor(0));
            mPanel.add(mColorControl[indexA]);
            indexA++;
        }
        if (mHasGrid) {
            mColorControl[indexA] = new ColorControl(Plot.getColorName(1), this);
            mColorControl[indexA].setColor(Plot.getColor(1));
            mPanel.add(mColorControl[indexA]);
        }

        // Save current colours

        int indexC = 0;
        // The snapshot follows the same order, so mTempColor[i] always pairs with
        // mColorControl[i].
        for (int indexB = mFirstColor; indexB < mNextColor; indexB++) {
            mTempColor[indexC] = Plot.getColor(indexB);
            mColorControl[indexC].setColor(Plot.getColor(indexB));
            indexC++;
        }
        if (mIdentityLine) {
            mTempColor[indexC] = Plot.getColor(0);
            mColorControl[indexC].setColor(Plot.getColor(0));
            indexC++;
        }
        if (mHasGrid) {
            mTempColor[indexC] = Plot.getColor(1);
            mColorControl[indexC].setColor(Plot.getColor(1));
        }

        // Get standard layout constants

        AppController appController = AppController.getInstance();

        // Shift controls to final position, update positions

        int horizPos = appController.getControlPanelInset();
        int vertPos = horizPos;
        // Every control is given the first control's preferred size.
        int[] controlSize = mColorControl[0].prefSize();

        // Controls are stacked in one column, each followed by the standard group-box gap.
        for (int indexD = 0; indexD < mNumberOfColors; indexD++) {
            mColorControl[indexD].setBounds(horizPos, vertPos, controlSize[0], controlSize[1]);
            vertPos += controlSize[1] + appController.getGroupBoxSeparation();
        }

        // OK, cancel, try buttons

        mOKButton = new UButton("OK", msg_OK, this);
        mNotOKButton = new UButton("Cancel", msg_Cancel, this);
        mTryButton = new UButton("Try", msg_Try, this);

        // Add controls

        mPanel.add(mOKButton);
        mPanel.add(mNotOKButton);
        mPanel.add(mTryButton);
        horizPos = horizPos + 10;
        vertPos = vertPos + 10;

        // Button Layout

        int buttonWidth = (controlSize[0] - 40) / 3;
        mNotOKButton.setBounds(horizPos, vertPos, buttonWidth, 32);
        horizPos = horizPos + buttonWidth + 10;
        mTryButton.setBounds(horizPos, vertPos, buttonWidth, 32);
        horizPos = horizPos + buttonWidth + 10;
        mOKButton.setBounds(horizPos, vertPos, buttonWidth, 32);
        horizPos = horizPos + buttonWidth + 10 + appController.getControlPanelInset();
        // vertPos now holds the total content height used to size the dialog.
        vertPos = vertPos + 40 + appController.getControlPanelInset();

        // Set dialog size

        sizeDialog(2 * appController.getControlPanelInset() + controlSize[0], vertPos);

        // Set accept and cancel button

        setAcceptButton(mOKButton);
        setCancelButton(mNotOKButton);
    }

    /**
     * Only these two window types have an identity line; the test is used both for this dialog and
     * when choosing other windows to refresh.
     */
    private boolean hasIdentityLine(int windowType) {
        return (windowType == msg_NewGraphical) || (windowType == msg_NewReturnMaps);
    }

    // MESSAGES

    public final boolean listenToMessage(int what, int which) {
        // OK applies and propagates to other windows, Cancel or Escape restores the snapshot, Try
        // applies to this window only; the dialog closes after OK and Cancel, and every message
        // returns true.
        switch (what) {
            case msg_OK -> {
                applyColors(true);
                dispose();
            }
            case msg_Cancel, msg_Escape -> {
                doCancel();
                dispose();
            }
            case msg_Try -> applyColors(false);
        }
        return true;
    }

    // Apply all colors

    private void applyColors(boolean applyToAll) {

        // Only controls whose colorChanged() reports true are written to Plot. The change flags
        // are fields, so an OK after a Try still propagates changes first made during the Try.
        boolean replot = false;

        int indexA = 0;
        for (int indexB = mFirstColor; indexB < mNextColor; indexB++) {
            if (mColorControl[indexA].colorChanged()) {
                Plot.setColor(indexB, mColorControl[indexA].getColor());
                replot = true;
                mColorsChanged = true;
            }
            indexA++;
        }

        // The identity-line control sits directly after the range controls, so indexA already
        // points at it here.
        if (mIdentityLine) {
            if (mColorControl[indexA].colorChanged()) {
                Plot.setColor(0, mColorControl[indexA].getColor());
                replot = true;
                mColorsChanged = true;
            }
            indexA++;
        }

        // Grid changes also set mGridColorChanged so other 2d windows are refreshed on OK.
        if (mHasGrid) {
            if (mColorControl[indexA].colorChanged()) {
                Plot.setColor(1, mColorControl[indexA].getColor());
                replot = true;
                mGridColorChanged = true;
                mColorsChanged = true;
            }
        }

        // Propagation to other windows and marking preferences happen only on OK, and only if some
        // apply during this dialog changed a colour.
        if (applyToAll && mColorsChanged) {

            AppController appController = AppController.getInstance();

            // Set the preferences changed flag

            appController.setPreferencesChanged();

            // Loop over displayed windows

            for (int window = 0;window < appController.getWindowCount(); window++) {

                // Each listed window is cast to AppPlot. It is refreshed when it is not this
                // window and either shares this window's colour group, or the grid colour changed
                // and it is 2d, or both this dialog and that window have identity lines; the last
                // test does not check whether slot 0 itself changed.
                AppPlot adjustPlotWindow = (AppPlot) appController.getWindowAt(window);
                int aPlotWindowType = adjustPlotWindow.windowType();

                // Adjust if it is another window of same type as current window

                if ((adjustPlotWindow != mAppPlot)
                        && ((colorType(aPlotWindowType) == colorType(mWindowType))

                        // or if it is 2d and a change has been made to grid color

                        || ((mGridColorChanged) && (((Plot) appController.getWindowAt(window)).plot2d()))

                        // or if it has an identity line and a change has been made to identity line color

                        || ((mIdentityLine) && (hasIdentityLine(aPlotWindowType))))) {
                    adjustPlotWindow.showNewColors();
                }
            }
        }

        // This window is redrawn only when the current call wrote at least one colour.
        if (replot) {
            mAppPlot.showNewColors();
        }
    }

    /**
     * Restores every edited slot from the snapshot in control order, then redraws this window if
     * any earlier apply had changed a colour.
     */
    private void doCancel() {

        int indexB = 0;
        for (int indexA = mFirstColor; indexA < mNextColor; indexA++) {
            Plot.setColor(indexA, mTempColor[indexB]);
            indexB++;
        }

        if (mIdentityLine) {
            Plot.setColor(0, mTempColor[indexB]);
            indexB++;
        }

        if (mHasGrid) {
            Plot.setColor(1, mTempColor[indexB]);
        }

        if (mColorsChanged) {
            mAppPlot.showNewColors();
        }
    }

    /**
     * Maps a window type to the colour group used to decide which windows share colours. Poincare
     * windows map to the Iterate2d group, so a change from either refreshes both, and unknown
     * types map to 0.
     */
    private int colorType(int windowType) {

        int refersTo = 0;

        switch (windowType) {

            case msg_NewBifurcation -> refersTo = msg_NewBifurcation;
            case msg_NewFourier -> refersTo = msg_NewFourier;
            case msg_NewGraphical -> refersTo = msg_NewGraphical;
            case msg_NewIterate -> refersTo = msg_NewIterate;
            case msg_NewIterate2d -> refersTo = msg_NewIterate2d;
            case msg_NewLyapunov -> refersTo = msg_NewLyapunov;
            case msg_NewOrbits -> refersTo = msg_NewOrbits;
            case msg_NewPoincare -> refersTo = msg_NewIterate2d;
            case msg_NewReturnMaps -> refersTo = msg_NewReturnMaps;
        }

        return refersTo;
    }
}
