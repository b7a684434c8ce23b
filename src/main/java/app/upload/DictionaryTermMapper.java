/*
 * Maps a dictionary term element to its text content; map uses only the element, not the stored
 * owner.
 */
package app.upload;

class DictionaryTermMapper implements Mapper<XmlElement, String> {
    final DictionaryService owner;

 DictionaryTermMapper(DictionaryService owner) {
        this.owner = owner;
    }

   @Override
    public String map(XmlElement el) {
      return el.getText();
   }

}
