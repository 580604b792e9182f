/*
 * Encodes sub-traces into four byte arrays and back: index 0 holds rule bits, 1 the occurrence
 * counter, 2 the representative bits and 3 the constraint scores as 4-byte integers. Single-trace
 * methods either build fresh arrays or write into shared buffers at given offsets. The batch
 * methods lay traces out with fixed strides of bytesByRule, 8, bytesByRule and
 * 4*numberOfConstraints bytes, so decoding steps through records without stored lengths.
 */
package baobab.trace;

import baobab.util.Bytes;

import java.util.Vector;

public class SubTraceCoder extends TraceCoder 
{
    /**
     * Scores per trace; this sets the score stride in batch coding and how many scores positional
     * decode reads.
     */
    private int numberOfConstraints;
    
    protected SubTraceCoder(int elementSize, int elementsByRule, int numberOfConstraints) 
    {
        super(elementSize, elementsByRule);
        this.numberOfConstraints = numberOfConstraints;
    }
    
    public byte[][] code(SubTrace decoded) 
    {
        // The base coder supplies the rule and counter arrays; representative and scores are
        // appended, each score taking 4 bytes, so three constraints give 12 bytes.
        byte[][] partial = super.code(decoded);
        byte[] representativeBytes = decoded.getRepresentative().getBytes();
        
        int[] constraint = decoded.getConstraintScore();
        byte[] allScoreBytes = new byte[4 * constraint.length];
        int curr = 0;
        
        for (int i = 0; i < constraint.length; i++) 
        {
            byte[] scoreBytes = Bytes.toBytes(constraint[i]);
            
            for (int j = 0; j < 4; j++) 
            {
                allScoreBytes[j + curr] = scoreBytes[j];
            }
            
            curr += 4;
        }
        
        byte[][] result = { partial[0], partial[1], representativeBytes, allScoreBytes };
        
        return result;
    }
    
    @Override
    public SubTrace decode(byte[][] coded) 
    {
        byte[] ruleBytes = coded[0];
        byte[] counterBytes = coded[1];
        byte[] representativeBytes = coded[2];
        byte[] allScoreBytes = coded[3];
        long counter = Bytes.toLong(counterBytes);
        
        // Here the score count comes from the array length, not from numberOfConstraints: 12 bytes
        // give 3 scores.
        int numOfconstraints = allScoreBytes.length / 4;
        int[] constraint = new int[numOfconstraints];
        int curr = 0;
        
        for (int i = 0; i < numOfconstraints; i++) 
        {
            byte[] scoreBytes = new byte[4];
            
            for (int j = 0; j < scoreBytes.length; j++) 
            {
                scoreBytes[j] = allScoreBytes[j + curr];
            }
            constraint[i] = Bytes.toInt(scoreBytes);
            
            curr += 4;
        }
        
        SubTrace rule = new SubTrace(ruleBytes, representativeBytes, counter, elementSize, elementsByRule);
        
        rule.setConstraintScore(constraint);
        
        return rule;
    }
    
    /**
     * Writes one trace into the shared buffers at the given offsets and returns the byte count
     * written to each, so the caller can advance its positions. The local scorePos change does not
     * reach the caller.
     */
    public int[] code(SubTrace decoded, byte[][] coded, int rulePos, int counterPos, int representativePos, int scorePos) 
    {               
        int ruleLength = decoded.getRule().getBytes(coded[0], rulePos);
        int occLength = Bytes.toBytes(decoded.getNumberOfOccurrences(), coded[1], counterPos);
        int representativeLength = decoded.getRepresentative().getBytes(coded[2], representativePos);
        
        int[] constraint = decoded.getConstraintScore();
        int scoreLength = 0;
        
        for (int i = 0; i < constraint.length; i++) 
        {
            scoreLength += Bytes.toBytes(constraint[i], coded[3], scorePos);
            scorePos += 4;
        }
        
        int[] result = { ruleLength, occLength, representativeLength, scoreLength };
        
        return result;
    }
    
    public SubTrace decode(byte[][] coded, int rulePos, int ruleLen, int counterPos, int counterLen, int representativePos, int representativeLen, int scorePos, int scoreLen) 
    {
        SubTrace rule = new SubTrace(coded, rulePos, ruleLen, counterPos, counterLen, representativePos, representativeLen, elementSize, elementsByRule);

        // Reads exactly numberOfConstraints 4-byte scores starting at scorePos.
        int[] constraint = new int[numberOfConstraints];

        for (int i = 0; i < numberOfConstraints; i++) 
        {
            constraint[i] = Bytes.toInt(coded[3], scorePos);

            scorePos += 4;
        }
        
        rule.setConstraintScore(constraint);
        
        return rule;
    }

    /**
     * Each trace is removed from the given vector as it is encoded, so the vector is empty
     * afterwards. Buffers are sized up front: 10 traces with 3 constraints need a 120-byte score
     * array, and representatives get as many bytes as rules.
     */
    @Override
    public byte[][] code(Vector<Trace> rules) 
    {
        int numberOfCompressedRules = rules.size();
        int expectedRuleLength = numberOfCompressedRules * bytesByRule;
        int expectedCounterLength = numberOfCompressedRules * 8;
        int expectedScoreLength = numberOfCompressedRules * 4 * numberOfConstraints;
        
        byte[][] coded = new byte[4][];
        
        coded[0] = new byte[expectedRuleLength];        
        coded[1] = new byte[expectedCounterLength]; 
        coded[2] = new byte[expectedRuleLength];        
        coded[3] = new byte[expectedScoreLength]; 
        
        int rulePos = 0;
        int counterPos = 0;
        int representativePos = 0;
        int scorePos = 0;
        
        while (!rules.isEmpty()) 
        {
            SubTrace rule = (SubTrace)rules.remove(0);
            int[] singleResult = code(rule, coded, rulePos, counterPos, representativePos, scorePos);
            
            rulePos += singleResult[0];
            counterPos += singleResult[1];
            representativePos += singleResult[2];
            scorePos += singleResult[3];
        }
        
        return coded;
    }

    /**
     * Relies on the batch encoder's fixed strides: record i starts at i*bytesByRule for rule and
     * representative, at i*8 for the counter and at i*4*numberOfConstraints for its scores.
     */
    @Override
    public Vector<Trace> decode(byte[][] codedElement, int numberOfCodedTraces) 
    {
        int rulePos = 0;
        int counterPos = 0;
        int representativePos = 0;
        int scorePos = 0;
        int scoreLen = 4 * numberOfConstraints;
        
        Vector<Trace> rules = new Vector<Trace>();
        
        for (int i = 0; i < numberOfCodedTraces; i++) 
        {
            SubTrace rule = decode(codedElement, rulePos, bytesByRule, counterPos, 8, representativePos, bytesByRule, scorePos, scoreLen);
            
            rulePos += bytesByRule;
            counterPos += 8;
            representativePos += bytesByRule;
            scorePos += scoreLen;
            
            rules.add(rule);
        }
        
        return rules;
    }
}
