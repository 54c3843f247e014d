package de.sellerix.baufi.license;

import java.util.Random;

class Base36 {
	// shuffled alphabet used as the digits of the base-36 encoding
	private final static String numbers = "83FAWVIS2ROXZT0J4MN1CD65HBEKUPLY79QG";

	public static Long toLong(String  d) {
		long sum=0;
		for(int i=0;i<d.length();i++) {
			char c = d.charAt(d.length()-1-i);
			Long num = getPosition(c);
			sum = (long)(sum + num* Math.pow(numbers.length(),i));
		}
		return sum;
	}

	public static String toBase36(Long number) {
		String result="";

		int maxPower=0;
		boolean maxTeilerFound=false;
		do {
			long teiler = (long)Math.pow(numbers.length(), maxPower);
			long ergebnis= number/teiler;
			if(number/teiler<numbers.length()) {
				maxTeilerFound=true;
			} else {
				maxPower++;
			}	
		} while(!maxTeilerFound);

		for (int i=maxPower; i>=0; i--) {
			long teiler = (long)Math.pow(numbers.length(), i);
			long num = number/teiler;

			result+=numbers.charAt((int)num);

			number = number%teiler;
		}

		return result;

	}

	/**
	 * Creates a random base36 string of the given length. The first char
	 * is never the zero digit, so the result has no leading zero.
	 * @param numberOfDigits the length of the returned base36
	 * @return random base36 string
	 */
	public static String createRandomBase36(int numberOfDigits) {

		Random random= new Random();
		String result="";
		for(int i=0;i<numberOfDigits;i++) {
			int index=random.nextInt(numbers.length());
			result += numbers.charAt(index);

		}
		if(result.charAt(0)==numbers.charAt(0)) {
			return createRandomBase36(numberOfDigits);
		}

		return result;

	}

	public static Long getPosition(Character c) {
		c = Character.toUpperCase(c);
		int count=0;
		for(int i=0;i<numbers.length();i++) {
			if(numbers.charAt(i)==c) {
				return new Long(i);
			}
		}
		return -1L;
	}


	/**
	 * The base number the version part of a serial is offset by:
	 * the second digit followed by four zero digits.
	 * @return the base number
	 */
	public static Long getBaseNumber() {
		String number="";
		number+=numbers.charAt(1);
		for(int i=0;i<4;i++) {
			number+=numbers.charAt(0);
		}
		return Base36.toLong(number);
	}
}
