package de.sellerix.baufi.license;

class ProSerialVerifier extends SerialVerifier {
	
	public ProSerialVerifier(SerialNumber serial) {
		super(serial);		
	}

	@Override
	protected void verify() {
		if(!serial.isComplete()) {
			valid=false;
			return;
		}
		
		boolean result=true;
		// the first number must be divisible by 47
		result= result&&serial.getNumber1()%47==0;
		// the 2nd must be divisible by 73
		result= result&&serial.getNumber2()%73==0;
		// the sum of the third and fifth must be divisible by 29
		result= result&&(serial.getNumber3()+serial.getNumber5())%29==0;
		// the fourth must give the correct version
		result= result&&checkVersion(serial.getNumber4());
		valid=result;
	}

	

}
