/*
 * Builds the sliding-window and compare option dialogs without any user input and checks that each
 * reports not confirmed, plus its default settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionDialogsTest
{

    /** P9, P10: both dialogs build (Compare with a single sequence) and answer their defaults. */
    @Test
    public void dialogsBuildAndAnswerTheirDefaults()
    {
        SlidingWindowOptionsDialog sw = new SlidingWindowOptionsDialog();
        assertFalse(sw.isExitOk());
        assertEquals(20, sw.getWindowLength());
        assertEquals(2, sw.getRequiredFeaturesinWindow());

        // With one sequence name offered, the dialog reports that name as the selected sequence.
        CompareOptionDialog cmp = new CompareOptionDialog(new Object[] {"only"});
        assertFalse(cmp.isExitOK());
        assertEquals(CompareOptionDialog.OP_COMP_ALL_INDIVIDUAL_SEQ, cmp.getOperation());
        assertEquals("only", cmp.getSequenceSelected());
    }
}
