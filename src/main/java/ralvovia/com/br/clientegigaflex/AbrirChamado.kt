package ralvovia.com.br.clientegigaflex

var jsonDeRespostapublico = ""
