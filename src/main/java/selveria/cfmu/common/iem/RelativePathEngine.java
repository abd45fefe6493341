/*
 * Registers a singleton typedef named RelativePath that constrains string values with the regular
 * expression below.
 */
package selveria.cfmu.common.iem;

import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypedefEngine;

public final class RelativePathEngine
       extends  TypedefEngine
{
    //--------------------------------------------------------------------------
    // Definition
    //__________________________________________________________________________
    public final static RelativePathEngine  instance  =
        new RelativePathEngine();

    private RelativePathEngine ()
    {
        // The pattern accepts either a lone slash or segments that each start with a slash
        // followed by letters, digits, underscores or hyphens with optional dots; /a/b1 fits,
        // while a does not, since it lacks the leading slash.
        super("RelativePath",
        new StringTypeEngine(ExchangeModelType.IEM, 1, null, false, false,
            "(((/)(((([a-zA-Z]|[0-9])|(_))|(\\-)){1,1000}(\\.){0,1}){1,1000}){1,1000}|(/))",
            " once either one to 1000 times the character sequence of one character '/' followed by one to 1000 times the character sequence of one to 1000 times either one lower or upper case letter A to Z or one digit 0 to 9 or one character '_' or one character '-' followed by none or one character '.' or one character '/'"));
   }
}
