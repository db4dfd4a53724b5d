/*
 * Holds the collections chosen as sources and the prompt text built from them. The text is built
 * once at construction and afterwards changes only through setPromptMessage. Later selection
 * changes are not reflected until buildPromptMessage is called again and its result is set.
 */
package t3.dataman.gui.prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PromptContext {
    private List<CollectionInfo> sourceInfos;
    private String promptMessage;

    public PromptContext(List<CollectionInfo> sourceInfos) {
        this.sourceInfos = sourceInfos;
        this.promptMessage = buildPromptMessage();
    }

    public List<CollectionInfo> getSourceInfos() {
        return sourceInfos;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public void setPromptMessage(String message) {
        this.promptMessage = message;
    }


    /**
     * Create a string containing information about all the collections,
     * each described by its name and its selected fields, separated by blank lines.
     */
    public String buildPromptMessage() {
        // Each CollectionInfo.toString already starts with two newlines, so joining with "\n\n"
        // leaves four newlines between collections.
        return sourceInfos.stream()
                .map(CollectionInfo::toString)
                .collect(Collectors.joining("\n\n"));
    }

    public PromptContext deepCopy() {
        List<CollectionInfo> copies = new ArrayList<>();
        for (CollectionInfo collectionInfo : sourceInfos) {
            copies.add(collectionInfo.deepCopy());
        }
        // The copy rebuilds its text from the copied sources, so a message changed through
        // setPromptMessage is not carried over.
        return new PromptContext(copies);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("sourceInfo",sourceInfos.stream().map(CollectionInfo::toMap).toList());
        map.put("promptMessageWithSourceInformation",promptMessage);

        return map;
    }

    public static PromptContext fromMap(Map map) {
        List<Map> sourceInfosPreParsed = (List<Map>)map.get("sourceInfo");
        List<CollectionInfo> sourceInfos = sourceInfosPreParsed.stream().map(CollectionInfo::fromMap).toList();

        PromptContext promptContext = new PromptContext(sourceInfos);
        // The stored text replaces the one rebuilt in the constructor, so an edited prompt
        // survives the round trip. A missing key sets it to null.
        promptContext.setPromptMessage((String)map.get("promptMessageWithSourceInformation"));

        return promptContext;
    }



 }
