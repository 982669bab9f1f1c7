/*
 * Stores WorkTag rows and lists the tags recorded for one work spec ID.
 */
package unnamed;

import java.util.List;

public interface WorkTagQueries {
    void insert(WorkTag tag);

    List<String> getTagsForWorkSpec(String workSpecId);
}
