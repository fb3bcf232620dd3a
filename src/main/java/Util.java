/**
 * Static helpers for DNA strings: reverse, complement, and reverse complement, which reverses
 * first and then complements.
 */
public class Util
{
    public static String complementSequence(String sequence)
    {
        // Swaps pass through digit placeholders so that a base already turned into its partner is
        // not turned back; for example A becomes 1 and then T, while T becomes 4 and then A.
        // Letters such as N pass through unchanged.
        sequence = sequence.replace('A','1');
        sequence = sequence.replace('C','2');
        sequence = sequence.replace('G','3');
        sequence = sequence.replace('T','4');
        sequence = sequence.replace('1','T');
        sequence = sequence.replace('2','G');
        sequence = sequence.replace('3','C');
        sequence = sequence.replace('4','A');

        sequence = sequence.replace('a','1');
        sequence = sequence.replace('c','2');
        sequence = sequence.replace('g','3');
        sequence = sequence.replace('t','4');
        sequence = sequence.replace('1','t');
        sequence = sequence.replace('2','g');
        sequence = sequence.replace('3','c');
        sequence = sequence.replace('4','a');
        return sequence;
    }

    public static String reverseSequence(String sequence)
    {
        StringBuffer buf = new StringBuffer(sequence).reverse();
        return buf.toString();
    }

    /**
     * For example, ACGt reverses to tGCA and complements to aCGT.
     */
    public static String reverseComplementSequence(String sequence)
    {
        String reversed_sequence = reverseSequence(sequence);
        return complementSequence(reversed_sequence);
    }
}
