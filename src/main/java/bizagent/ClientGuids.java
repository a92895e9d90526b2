package bizagent;

import java.io.Serializable;

/**
 * The company and agent GUIDs that the agent reports under "client_guid" in the queryFeatures
 * map. It crosses a Parcel inside that map, so it is Serializable.
 */
public class ClientGuids implements Serializable {
    /**
     * Renaming these fields changes the serialized form carried on the Parcel.
     */
    public String companyGuid;
    public String agentGuid;
}
