/*
 * A numbered block that records its ordered signed values and the permutation spans linked to it.
 */
package baobab.bio.permutation.colinearity;

import java.util.Vector;

public class ColinearBlock {

	private int num;
	private Vector<LinkPermutationToColinearBlock> links;
	private Vector<String> values;
	private String lastValue;

	
	public ColinearBlock(int num) {
		this.num = num;
		this.links = new Vector<LinkPermutationToColinearBlock>();
		this.values = new Vector<String>();
	}
	
	public void add(LinkPermutationToColinearBlock link) {
		this.links.add(link);
	}
	
	/**
	 * The sign is ignored only when comparing with the previous value: "3" then "-3" keeps just
	 * "3", while "3", "4", "3" keeps all three.
	 */
	public void addValue(String value) {
		String unsignedValue = value;
		if(value.startsWith("-"))
			unsignedValue = value.substring(1);
		if(this.lastValue == null || !lastValue.equals(unsignedValue)) {
			values.add(value);
			this.lastValue = unsignedValue;
		}
	}
	
	public int getNumber() {
		return this.num;
	}
	
	public Vector<LinkPermutationToColinearBlock> getLinksToPermutations() {
		return this.links;
	}
	
	/**
	 * Strips the leading comma; with no values, substring(1) on "" throws.
	 */
	public String valuesToString() {
		String result = "";
		for(int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			result += "," + value;
		}	
		return result.substring(1);
	}
	
}
