/*
 * Stand-in for the login SDK (a sign-in service, not served). See README.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.Arrays;
import java.util.List;

public class AuthorizeRequest {
    final RequestContext requestContext;
    final List<Scope> scopes;

    AuthorizeRequest(RequestContext requestContext, List<Scope> scopes) {
        this.requestContext = requestContext;
        this.scopes = scopes;
    }

    public static class Builder {
        private final RequestContext requestContext;
        private Scope[] scopes = new Scope[0];

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScopes(Scope... scopes) {
            this.scopes = scopes;
            return this;
        }

        /**
         * shouldReturnUserData and showProgress ignore their argument in this stub, whereas in the
         * login SDK they change the request.
         */
        public Builder shouldReturnUserData(boolean returnUserData) {
            return this;
        }

        public Builder showProgress(boolean showProgress) {
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(requestContext, Arrays.asList(scopes));
        }
    }
}
