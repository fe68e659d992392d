// Stand-in for the outside framework's admin servlet configuration, which can't be had: plain pages
// for the URLs that the admin security forwards and redirects to, and for errors.
package com.dalnovan.admin.autoconfigure;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.util.HtmlUtils;

@Configuration
@EnableWebMvc
@Controller
public class ServletAdminConfiguration {

    @RequestMapping("/login")
    public void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String failure = request.getParameter("login_error") == null ? "" : "<p>Wrong username or password.</p>";
        write(response, failure + form(request, "/login_admin_post",
                "<input name=\"j_username\"> <input type=\"password\" name=\"j_password\"> <button>Log in</button>"));
    }

    @RequestMapping("/loginSuccess")
    public void loginSuccess(HttpServletRequest request, HttpServletResponse response) throws IOException {
        write(response, "<p>Logged in as " + HtmlUtils.htmlEscape(request.getUserPrincipal().getName()) + ".</p>"
                + form(request, "/adminLogout.htm", "<button>Log out</button>"));
    }

    // Keeps the status that the failed request carries, such as 403.
    @RequestMapping("/error")
    public void error(HttpServletResponse response) throws IOException {
        write(response, "<p>Error " + response.getStatus() + "</p>");
    }

    private String form(HttpServletRequest request, String action, String fields) {
        CsrfToken csrf = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
        return "<form method=\"post\" action=\"" + request.getContextPath() + action + "\">" + fields
                + "<input type=\"hidden\" name=\"" + csrf.getParameterName() + "\" value=\"" + csrf.getToken() + "\"></form>";
    }

    private void write(HttpServletResponse response, String body) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<!DOCTYPE html><html><body>" + body + "</body></html>");
    }

}
