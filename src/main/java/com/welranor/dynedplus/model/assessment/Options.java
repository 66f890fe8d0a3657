/*
 * Answer option of an assessment question, whose id and text are set through the ModelOption
 * setters.
 */
package com.welranor.dynedplus.model.assessment;

import com.welranor.dynedplus.model.ModelOption;

public class Options extends ModelOption {

    public Options(){super();
    }

    public Options(int _id, String _option){
        super();
        setId(_id);
        setOption(_option);
    }

}
