/*
 * Maps English UI strings to the column chosen by setLanguage, and falls back to the English text
 * when a string has no row. initialize must run before any translate call, because lookup stays
 * null until then. Command fields in the screens call translate while they are being built, so
 * initialize has to come before those screens are created.
 */
import java.util.Hashtable;

//Localizer has info to translate english string to other languages
//The second column holds the Italian translation; the column used
//is the current language specified with setLanguage.
public final  class Localizer {
    /**
     * Maps each English string to its whole row, so one lookup serves every language column.
     */
    private static Hashtable lookup;
    private static int languageIndex;

    /**
     * Column 0 is English and column 1 is Italian. Every row needs an entry for each language
     * index that can be selected.
     */
    public static String[][] translations = {
      {"Options", "Opzioni"},
      {"Register", "Registrati"},
      {"Exit", "Uscita"},
      {"Add Entry", "Aggiungi Entrata"},
      {"Modify", "Modifica"},
      {"Delete", "Elimina"},
      {"Modify/Delete", "Modifica/Elimina"},
      {"Archive", "Archivia"},
      {"Web Archive", "Archivia su web"},
      {"Text A Friend", "Invitare amico"},
      {"Send Text Msg", "Invia msg di testo"},
      {"Search Archive", "Cerca Archivio"},
      {"Search", "Cerca Archivio"},
      {"Search:(3 or more letter words)", "Cerca Archivio(Minimo 3 lettere)"},
      {"Save", "Salva"},
      {"Moods", "Moods"},
      {"Insert Emoticon", "Inserisci Emoticon"},
      {"Cancel", "Annulla"},
      {"Username", "Nome Utente"},
      {"Email", "Email"},
      {"Password", "Password"},
      {"Password(repeat)", "Password(ripeti)"},
      {"Allow Others To Read?", "Permetti ad altri di leggere?"},
      {"No", "No"},
      {"Yes", "Si"},
      {"Language:","Lingua"},
      {"PhoneNum:(Example: 0163809999 or Select from Phonebook)", "Numero Di Telefono:"},
      {"Submit", "Invia"},
      {"Posting", "Pubblica Messaggio"},
      {"Archiving", "Archiviato"},
      {"Send", "Invia"},
      {"Preview", "Anteprima"},
      {"Return", "Ritorna"},
      {"Back", "Ritorna"},
      {"Phone Number", "Numero di telefono"},
      {"3 or more letter words", "Minimo 3 lettere"},
      {"Archive To Web", "Archivia su Web"},
      {"Archive Completed", "Archiviazione completata"},
      {"Entries has been deleted from phone. Use 'Web Archive' to access entries.", "Le entrate sono state cancellate dal telefono. Usa 'Archivio Web' per accedere alle entrate."},
      {"Page:", "Pagina:"}
    };      

    /**
     * Resets the language to English (index 0). The table holds 40 rows, so the initial capacity
     * of 20 is exceeded and the Hashtable grows as needed.
     */
    public static void initialize(){
      lookup = new Hashtable(20);
      languageIndex = 0;
    
      for(int i=0;i<translations.length;i++){
        lookup.put(translations[i][0], translations[i]); 
        System.out.println("Commands:" + translations[i][0]);
      }
    }

    /**
     * i is not range-checked here; with only two columns, any value other than 0 or 1 makes
     * translate throw ArrayIndexOutOfBoundsException.
     */
    public static void setLanguage(int i){
       languageIndex = i;
     }

    public static String translate(String english){
       String[] trans = (String [])lookup.get(english);
       if(trans != null){
        return trans[languageIndex];
      }else{
          // An untranslated string, such as "Call" if it were passed in, comes back unchanged.
          return english;
      }
    }
}
