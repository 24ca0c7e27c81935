/**
 * Checked exception holding a name and error text, which toString joins as name, colon, space,
 * text.
 */
class RPException extends Exception {

    private static final String sccsID = "@(#)RPException.java\t2.2 98/10/26 Example Corp.";


      String Name;

      String errorText;



    RPException(String Nm, String errTxt) {

      Name = Nm;

      errorText = errTxt;

   }

    public String toString() {

      return Name+": "+errorText;

   }

}
