/*
 * Holds a serial as five numbers, each decoded from a five-character base-36 block of a
 * 25-character text, and writes them back out with the same digits. Verifiers check isComplete,
 * then read the parts through the getters.
 */
package de.sellerix.baufi.license;

class SerialNumber {
	
	private Long number1;
	private Long number2;
	private Long number3;
	private Long number4;
	private Long number5;
	
	public SerialNumber(){}
	
	public SerialNumber(String serialText){
		
		parseSerial(serialText);
	}
	
	@Override
	public String toString() {
		return "{"+Base36.toBase36(number1)+"-"+Base36.toBase36(number2)+"-"+Base36.toBase36(number3)
		+"-"+Base36.toBase36(number4)+"-"+Base36.toBase36(number5)+'}';
	}
	
	/**
	 * Each part is re-encoded without leading zero digits, so the result is shorter than 25
	 * characters when a block began with the zero digit. Every part must be non-null here.
	 */
	public String toCondensedString() {
		return ""		
			+Base36.toBase36(number1)
			+Base36.toBase36(number2)
			+Base36.toBase36(number3)
			+Base36.toBase36(number4)
			+Base36.toBase36(number5)
			;
		
	}
	
	public SerialNumber(Long number1, Long number2, Long number3,
			Long number4, Long number5) {
		super();
		this.number1 = number1;
		this.number2 = number2;
		this.number3 = number3;
		this.number4 = number4;
		this.number5 = number5;
	}
	
	public boolean isComplete() {
		return number1!=null && number2!=null && number3!=null && number4!=null && number5!=null;
	}

	public Long getNumber1() {
		return number1;
	}
	public void setNumber1(Long number1) {
		this.number1 = number1;
	}
	public Long getNumber2() {
		return number2;
	}
	public void setNumber2(Long number2) {
		this.number2 = number2;
	}
	public Long getNumber3() {
		return number3;
	}
	public void setNumber3(Long number3) {
		this.number3 = number3;
	}
	public Long getNumber4() {
		return number4;
	}
	public void setNumber4(Long number4) {
		this.number4 = number4;
	}
	public Long getNumber5() {
		return number5;
	}
	public void setNumber5(Long number5) {
		this.number5 = number5;
	}
	/**
	 * Only texts of exactly 25 characters are split, into the blocks 0–5, 5–10, 10–15, 15–20 and
	 * 20–25. Null or any other length leaves all five parts null, so isComplete returns false.
	 */
	private void parseSerial(String serialText) {
		if(serialText==null||serialText.length()!=25)
				return;

		number1=Base36.toLong(serialText.substring(0,5));
		number2=Base36.toLong(serialText.substring(5,10));
		number3=Base36.toLong(serialText.substring(10,15));
		number4=Base36.toLong(serialText.substring(15,20));
		number5=Base36.toLong(serialText.substring(20,25));
	}

}
