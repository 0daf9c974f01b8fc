/*
 * Holds the English and Arabic text of one dua, with plain getters and setters for each.
 */
package mark.dhikurullah;

public class Duas {
	private String eng_dua;
	private String arabic_dua;
	
	public Duas(String eng_dua, String arabic_dua) {
		this.eng_dua = eng_dua;
		this.arabic_dua = arabic_dua;
	}
	
	public void setEng(String eng_dua){
		this.eng_dua=eng_dua;
	}
	public String getEng() {
	    return eng_dua;
	}
	public void setArabic(String arabic_dua){
		this.arabic_dua=arabic_dua;
	}
	public String getArabic() {
	    return arabic_dua;
	}
}
