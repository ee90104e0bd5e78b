/*
 * Logs a user in to the connection server over HTTP, builds the ConnectionInfo for the session,
 * and can also request a password reset. getInfo first tries the single login endpoint, which
 * returns roles and endpoints together. If that fails for any reason other than an unknown host,
 * it falls back to fetching modes and then assignment info in two separate calls. Every login
 * request passes through validateResponse, which uses parseErrorBody to turn non-success status
 * codes into typed LoginExceptions. The role list from either path decides the user-agent string
 * and must match the requested role, which validateRole checks.
 */
package net.dalnovan.commons.session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;

import net.dalnovan.commons.Base64Encoder;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.http.RestURL;
import net.dalnovan.commons.service.ConnectionInfo;
import net.dalnovan.commons.service.ConnectionInfoBuilder;
import net.dalnovan.commons.service.RequestCapabilities;
import net.dalnovan.commons.util.HashChecksum;
import net.dalnovan.commons.util.InputOutput;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for sending security credentials to the connection server and authenticate with it
 */
class ConnectionServerAuthentication
{

    private static final Log LOG = LogFactory.getLog(ConnectionServerAuthentication.class);

    private static final String APPLICATION_JSON = "application/json";

    private static final String ACCEPT = "Accept";

    private static final String ERROR_MSG = "Error connecting to Connection Server";


    /**
     * Hands out a preconfigured HttpURLConnection for each server endpoint; each fetch method asks
     * it for its own connection.
     */
    private RestURL mRestUrl;

    private RuntimeType mType;

    /**
     * Reads a successful response stream into a String for JSON parsing.
     */
    private InputOutput mInputOutput;

    /**
     * The role the caller wants for this session; ANY accepts whichever role the server grants.
     */
    private Role mRequestedRole;

    private String mUsername;

    private String mPassword;

    private Base64Encoder mBase64;

    /**
     * Stores the collaborators as given, without null checks; the builder supplies them, including
     * a fresh InputOutputImpl.
     */
    ConnectionServerAuthentication(String username, String password, RestURL restUrl, Role requestedRole, RuntimeType type,
        InputOutput inputOutput, Base64Encoder base64)    { 
        mUsername = username;
        mPassword = password;
        mRestUrl = restUrl;
        mType = type;
        mInputOutput = inputOutput;
        mRequestedRole = requestedRole;
        mBase64 = base64;
    }


    /**
     * Builds the header value as "Basic " followed by Base64 of "username:hash", where hash is the
     * password's MD5 checksum from HashChecksum. Any failure, including encoding, becomes a
     * LoginException of type 9, the same type validateResponse uses for a 401.
     */
    protected String createBasicAuthorization(String username, String password) throws LoginException {
        try {
            // The server receives the checksum in the credentials, never the plain password.
            String hashedPass = HashChecksum.toString(password, "MD5");
            String userPassword = username + ":" + hashedPass;
            String credentials = mBase64.encode(userPassword.getBytes("UTF-8"));
            // Create authorization header
            return String.format("Basic %s", credentials);        
        } catch (Exception er) {
            throw new LoginException(9, "Error creating Basic Authorization token", er);
        }
    }

    /*
     * Sends a password reset request to the Connection Server
     *
     * @throws PasswordResetException error sending password reset
     */
    public void sendPasswordReset() throws PasswordResetException
    {
        // POSTs {"username": ...} as UTF-8 JSON and treats only 204 No Content as success. Any
        // other status reads the error stream as JSON and maps the message text to a reset error
        // code.
        try
        {
            JSONObject json = new JSONObject();
            json.put("username", mUsername);

            HttpURLConnection connection = mRestUrl.getPasswordReset();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", APPLICATION_JSON);
            connection.setRequestProperty(ACCEPT, APPLICATION_JSON);
            connection.setConnectTimeout(5000);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            writer.write(json.toString());
            writer.flush();
            // The body has to be written and the stream closed before getResponseCode, which sends
            // the request and waits for the reply.
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();
            // Even a 200 falls into this branch, because success here means exactly 204.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT)
            {
                InputStream errorStream = connection.getErrorStream();
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                StringBuilder result = new StringBuilder();
                String line;
                while ((line = errorReader.readLine()) != null )
                {
                    result.append(line);
                }
                errorReader.close();

                JSONObject errorJSON = new JSONObject(result.toString());
                String message = errorJSON.optString("message");
                if (message != null)
                {
                    // Matching is by substring of the server's text: "Could not find user" gives
                    // 2, the email-not-configured text gives 3 and the invalid-email text gives 5.
                    // Any other message, including the empty string optString returns when the
                    // field is absent, gives 0.
                    if (message.contains("Could not find user"))
                        throw new PasswordResetException(2, message);
                    else if (message.contains("Server not configured to send email"))
                        throw new PasswordResetException(3, message);
                    else if (message.contains("Email invalid or missing. Contact your administrator"))
                        throw new PasswordResetException(5, message);
                    else
                        throw new PasswordResetException(0, message);
                }
            }
        }
        catch (IOException e)
        {
            // Transport failures, including a failure to open the error stream, are reported as
            // code 0.
            throw new PasswordResetException(0, "IOException " + e.getMessage(), e);
                
        }
        catch (JSONException e)
        {
            // An error body that is not valid JSON is reported as code 4.
            throw new PasswordResetException(4, "unable to parse message", e);
                    
        }
    }

    /**
     * Sends a request to the Connection Server and authenticates the connection
     *
     * @param requestCapabilities the capabilities that the client is providing the server.
     *
     * @return  the connection info containing status and roles for this user
     *
     * @throws LoginException  error trying to authenticate with the connection server
     */
    public ConnectionInfo getInfo(RequestCapabilities requestCapabilities) throws LoginException
    {
        // Result of whichever login path succeeds; it is then completed with the roles, the server
        // URL and the capabilities.
        ConnectionInfo info;
        Roles availableRoles;

        try {
            JSONObject rolesAndConnectInfo = new JSONObject (fetchRolesAndConnectionInfo());
            JSONArray jsonRoles = rolesAndConnectInfo.getJSONArray("roles");
            availableRoles = getRolesFromJSONArray(jsonRoles);
            // createUserAgent throws a type 10 LoginException when the roles don't fit the
            // requested role. That exception is caught below and also triggers the legacy
            // fallback.
            String userAgent = createUserAgent(availableRoles);

            info = new ConnectionInfoBuilder()
                    .setJsonConfig(rolesAndConnectInfo)
                    .setUserAgent(userAgent)
                    .setType(mType).createConnectionInfo();
        } catch (LoginException | JSONException ex) {
            // Type 13 means the host could not be resolved, so it is rethrown as is and the legacy
            // endpoints are not tried.
            if (ex instanceof LoginException && (((LoginException)ex).getType() == 13)) {
                throw (LoginException) ex;
            }
            if (LOG.isWarnEnabled())
            {
                LOG.warn("Failed to login using current login logic. Using legacy logic instead...", ex);
            }
            // Try fetching modes using the older logic
            availableRoles = fetchModes();
            String userAgent = createUserAgent(availableRoles);
            info = fetchConnectionInfo(userAgent);
        }
        // Validate that the user requested role of (COMMAND, TEAM or ANY) matches the provided User roles from the Connection Server
        // throws a LoginException if user requested role doesn't match what the Connection Server returned.
        validateRole(availableRoles);
        info.setRoles(availableRoles);
        info.setConnectionServerUrl(mRestUrl);
        info.setRequestCapabilities(requestCapabilities);
        return info;
    }

    /**
     * Given the users credentials, fetch the roles that the user is allow to use in this implementation.
     * This calls the new IWS Login endpoint on the Connection Server. It returns both the roles plus the connection information.
     * The main difference between this method and fetchModes() is that it uses the new logic and a single call. You wouldn't have
     * to call getModes then getConnectionInformation.
     *
     * @see net.dalnovan.commons.session.Roles  This contains the user roles
     *
     * @return the response body with connection data in json format {roles:["@Command", "Dispatch", "@Team"], endpoints:{}}
     * @throws net.dalnovan.commons.session.LoginException  the request failed or the user credentials were incorrect
     * Sample result:
     * {
     *      "roles":[
     *         "@Command",
     *         "Dispatch",
     *         "@Team"
     *      ],
     *      "endpoints":[
     *         {
     *            "connectionId":102,
     *            "endpoint":"172.16.5.11/203.0.113.60_49840",
     *            "href":"https://172.16.5.11:8181/IWS/2.3/EPSWsock/ConnectionStatus/102",
     *            "localMediaEndpoint":"172.16.5.11:1234",
     *            "mediaEndpoint":"203.0.113.60:1234",
     *            "primaryMediaEndpoint":"172.16.5.11:2345",
     *            "secondaryMediaEndpoint":"172.16.5.11:5678",
     *            "state":"OPEN"
     *         }
     *      ]
     *   }
     */
    private String fetchRolesAndConnectionInfo() throws LoginException {
        // Sends a POST with Basic credentials and 5 second connect and read timeouts.
        // validateResponse throws on anything but 200 or 202; otherwise the raw body is returned
        // for getInfo to parse.
        try
        {
            HttpURLConnection httpURLConnection = mRestUrl.getIWSLoginURLConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty(ACCEPT, APPLICATION_JSON);
            httpURLConnection.setRequestProperty("Authorization", createBasicAuthorization(mUsername, mPassword));
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(true);
            validateResponse(httpURLConnection);

            return mInputOutput.readResponse(httpURLConnection.getInputStream());        
        }
        catch (IOException er)
        {
            // I/O failures are reported as type 0 with the generic connection-server message.
            throw new LoginException(0, ERROR_MSG, er);
        }
    }


    /**
     * This method returns information about this connection
     *
     * @param userAgent  indicates the type of user device associated with this connection
     *
     * @return the connection info containing the roles and endpoints for this user
     *
     * @throws LoginException  the request to the connection server failed
     */
    protected ConnectionInfo fetchConnectionInfo(String userAgent) throws LoginException
    {
        // Sends a GET for assignment info without an Authorization header. The device is
        // identified only through the custom user-agent header built by createUserAgent, and the
        // JSON reply is turned into a ConnectionInfo.
        try
        {
            HttpURLConnection httpURLConnection = mRestUrl.getAssignmentInfoConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty(ACCEPT, APPLICATION_JSON);
            httpURLConnection.setRequestProperty("X-DalnovanEdge-UserAgent",userAgent);
            httpURLConnection.setConnectTimeout(5000);
            validateResponse(httpURLConnection);

            // This parses the roles and connection endpoint information into usable elements
            JSONObject response = new JSONObject(mInputOutput.readResponse(httpURLConnection.getInputStream()));
            return new ConnectionInfoBuilder()
                    .setJsonConfig(response)
                    .setUserAgent(userAgent)
                    .setType(mType).createConnectionInfo();
        }
        catch (IOException er)
        {
            throw new LoginException(0, ERROR_MSG, er);
        }
    }

    /**
     * Legacy mode lookup: a GET with Basic credentials and 5 second timeouts. The "modes" array is
     * read into Roles. I/O failures become type 6, and a reply without "modes" becomes type 10.
     */
    protected Roles fetchModes() throws LoginException
    {
        try
        {
            HttpURLConnection httpURLConnection = mRestUrl.getModesURLConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty(ACCEPT, APPLICATION_JSON);
            httpURLConnection.setRequestProperty("Authorization", createBasicAuthorization(mUsername, mPassword));
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(true);
            validateResponse(httpURLConnection);

            // This parses the modes from the response into user roles
            String response = mInputOutput.readResponse(httpURLConnection.getInputStream());
            JSONArray jsonModes = new JSONObject(response).getJSONArray("modes");
            Roles roles = getRolesFromJSONArray(jsonModes);
            return roles;
        }
        catch (IOException er)
        {
            throw new LoginException(6, "Unable to establish a valid mode with provided users credentials!", er);
        } catch (JSONException e)
        {
            throw new LoginException(10, "Unable to find modes in response", e);
        }
    }

    /**
     * Generates a string for the end point type
     * This is used for both the mode query and the mediaendpoint query in fetchConnectionInfo(...)
     *
     * @return string indicating the type of end point
     */
    protected String createUserAgent(Roles availableRoles) throws LoginException
    {
        // Picks the role segment by priority. Command plus Dispatch always wins whatever role was
        // requested; otherwise Command is used when COMMAND or ANY was requested, then Team for
        // TEAM or ANY. For example, on ANDROID with Team and Command and ANY requested, the result
        // is "Android/Phone/@Command/1.0"; with TEAM requested it is "Android/Phone/@Team/1.0".
        // Every non-Android type gets the "Windows/Java/" prefix.
        StringBuffer buffer = new StringBuffer(22);
        if (mType.equals(RuntimeType.ANDROID))
        {
            buffer.append("Android/Phone/");
        }
        else
        {
            buffer.append("Windows/Java/");
        }
        if (availableRoles.isCommand() && availableRoles.isDispatch()) {
            buffer.append("@Command(Dispatch)/");
        } else if (availableRoles.isCommand() && (mRequestedRole == Role.COMMAND || mRequestedRole == Role.ANY)) {
            buffer.append("@Command/");
        } else if (availableRoles.isTeam() && (mRequestedRole == Role.TEAM || mRequestedRole == Role.ANY)) {
            buffer.append("@Team/");
        } else {
            // No role fits the request, for example TEAM requested but only Command granted, so a
            // type 10 LoginException is thrown.
            throw new LoginException(10, "createUserAgent is called with requested role type: " + mRequestedRole +
                    ", but available roles are: " + availableRoles.toString());
        }
        buffer.append("1.0");
        return buffer.toString();
    }

    /**
     * Validates that the users roles match the role the user wants to use in this connected session.
     *
     * @param modes  Users available roles that are allowed.
     *
     * @throws LoginException  roles don't match
     */
    protected void validateRole(Roles modes) throws LoginException {
        // Passes when any granted role equals the requested one, or when ANY was requested and the
        // list has at least one entry. A null or empty list always fails, even for ANY, because
        // the loop body never runs.
        boolean invalidMode = true;
        List<Role> roleList = modes.getRoles();
        if (roleList != null) {
            for (Role role : roleList) {
                if (role == mRequestedRole || mRequestedRole == Role.ANY) {
                    invalidMode = false;
                    break;
                }
            }
        }
        if (invalidMode) {
            throw new LoginException(10, "No matching mode for this user");
        }
    }

    /**
     * The following method is to perform validation in response from server
     *
     * @param httpURLConnection  connection
     *
     * @throws LoginException  if server returns invalid code
     */
    protected void validateResponse(HttpURLConnection httpURLConnection) throws LoginException {
        // getResponseCode is what actually connects, so an unresolvable host surfaces here as
        // UnknownHostException and becomes type 13. Only 200 and 202 return. The other codes map
        // as 400 to 4, 401 to 9, 404 to 1, and 500 or any other code to 0, each carrying the
        // parsed error body.
        try {
            LoginErrorResponse error;
            switch (httpURLConnection.getResponseCode()) {
                // Success cases:
                case 200:
                    return;
                case 202:
                    return;
                case 400:
                    error = parseErrorBody(httpURLConnection.getErrorStream());
                    throw new LoginException(4, "400 - Bad Request", error);
                case 401:
                    error = parseErrorBody(httpURLConnection.getErrorStream());
                    throw new LoginException(9, "401 - unauthorized", error);
                case 404:
                    error = parseErrorBody(httpURLConnection.getErrorStream());
                    throw new LoginException(1, "404 - A server can not be found at this url", error);
                case 500:
                    error = parseErrorBody(httpURLConnection.getErrorStream());
                    throw new LoginException(0, "There is a problem on the server", error);
                default:
                    error = parseErrorBody(httpURLConnection.getErrorStream());
                    throw new LoginException(0, "There is a problem on the server. Please try to login again. Server code " +
                            httpURLConnection.getResponseCode(), error);
            }
        }
        catch (UnknownHostException e) {
            throw new LoginException(13, "Unable to connect to host", e);
        } catch (IOException er) {
            throw new LoginException(0, "A connection error occurred. See stack trace", er);
        }
    }

    /**
     * Parses the error body if the Connection Server response code is an error
     *
     * @param inputStream  the contents of the error response
     *
     * @return error response for this specific error
     */
    protected LoginErrorResponse parseErrorBody(InputStream inputStream) {
        // Never throws. A body starting with "<" is kept whole as the message. Otherwise the text
        // is cut after its last '}' to drop anything trailing, and "code" and "message" default to
        // "none" when absent. If there is no '}', lastIndexOf gives -1, so the substring is empty
        // and the JSON parse fails. That failure, like a null stream, falls to the fixed message
        // below.
        LoginErrorResponse response = new LoginErrorResponse();
        try {
            StringBuilder builder = new StringBuilder();
            // Decodes with the platform default charset, unlike the UTF-8 used for the password
            // reset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            line = builder.toString();
            if (line.startsWith("<")) {
                response.setMessage(line);
            } else {
                JSONObject errorJSON = new JSONObject(line.substring(0, line.lastIndexOf('}')+1));
                response.setCode(errorJSON.optString("code", "none"));
                response.setMessage(errorJSON.optString("message", "none"));
            }

        } catch (Exception er) {
            response.setMessage("Error: Connection Server gave no response back");
        }

        return response;
    }

    private Roles getRolesFromJSONArray(JSONArray jsonRoles) {
        Roles roles = new Roles();
        if (jsonRoles != null ) {
            for (int i = 0; i < jsonRoles.length(); i++)
            {
                String row = (String) jsonRoles.get(i);
                if ("@Team".equalsIgnoreCase(row)) {
                    // User has TEAM role
                    roles.addTeamMode();
                } else if ("@Command".equalsIgnoreCase(row)) {
                    // User has COMMAND role
                    roles.addCommandMode();
                } else if ("Dispatch".equalsIgnoreCase(row)) {
                    // User has DISPATCH
                    roles.addDispatch();
                }
            }
        }
        return roles;
    }

}
