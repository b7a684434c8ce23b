/*
 * Maps each dictionary term element to its text, so SuggestionResponseHandler gets a list of term
 * strings for the combo box.
 */
package app.upload;

class TermMapper  implements Mapper {

    final SuggestionResponseHandler owner;

    TermMapper( final SuggestionResponseHandler _owner) {
        owner = _owner;
    }



    public String extractTerm( XmlElement item ) {
        return item.getText();
    }

    @Override
    public Object map(Object input) {
        return extractTerm((XmlElement)input);
    }

}
